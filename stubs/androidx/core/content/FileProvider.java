// Stand-in for androidx.core's FileProvider (an AAR, not on a Maven class path): getUriForFile
// turns a file under one of the roots named in the provider's FILE_PROVIDER_PATHS meta-data into
// content://<authority>/<root name>/<relative path>; a file under no root is refused. The provider
// serves what it maps: openFile opens the file read-only, query answers its display name and size.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike androidx's FileProvider, this class has no attachInfo check, so a provider declared
 * exported or without grantUriPermissions is not refused.
 */
public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            Map.Entry<String, String> best = null;
            for (Map.Entry<String, String> root : roots(context, authority).entrySet()) {
                if (isUnder(path, root.getValue()) && (best == null || root.getValue().length() > best.getValue().length())) {
                    best = root;
                }
            }
            if (best == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            }
            String relative = path.substring(best.getValue().length()).replaceFirst("^/", "");
            return new Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
    }

    /** The roots named in the provider's FILE_PROVIDER_PATHS meta-data: name -> canonical path. */
    private static Map<String, String> roots(Context context, String authority) throws IOException {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null || info.metaData == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        Map<String, String> roots = new LinkedHashMap<>();
        try {
            XmlResourceParser parser = context.getResources().getXml(info.metaData.getInt("android.support.FILE_PROVIDER_PATHS"));
            for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                File base = event == XmlResourceParser.START_TAG ? rootOf(context, parser.getName()) : null;
                if (base != null) {
                    String subPath = parser.getAttributeValue(null, "path");
                    roots.put(parser.getAttributeValue(null, "name"), new File(base, subPath == null ? "" : subPath).getCanonicalPath());
                }
            }
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to read the roots of " + authority, e);
        }
        return roots;
    }

    private static boolean isUnder(String path, String root) {
        return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/");
    }

    /** The file that one of this provider's URIs names, under its root. */
    private File fileOf(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        int slash = path == null ? -1 : path.indexOf('/', 1);
        try {
            String root = slash < 0 ? null : roots(getContext(), uri.getAuthority()).get(path.substring(1, slash));
            File file = root == null ? null : new File(root, path.substring(slash + 1)).getCanonicalFile();
            // A path that resolves outside its root gives FileNotFoundException here, where
            // androidx's FileProvider throws SecurityException.
            if (file == null || file.getPath().equals(root) || !isUnder(file.getPath(), root)) {
                throw new FileNotFoundException("No file under a configured root for " + uri);
            }
            return file;
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    private static File rootOf(Context context, String tag) {
        switch (tag) {
            case "root-path": return new File("/");
            case "files-path": return context.getFilesDir();
            case "cache-path": return context.getCacheDir();
            case "external-path": return Environment.getExternalStorageDirectory();
            case "external-files-path": return context.getExternalFilesDir(null);
            case "external-cache-path": return context.getExternalCacheDir();
            default: return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The file's display name and size, in the columns asked for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            // A URI under no configured root gives null here, where androidx's query throws
            // IllegalArgumentException.
            return null;
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String column : projection == null ? new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE} : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column) || OpenableColumns.SIZE.equals(column)) {
                columns.add(column);
                values.add(OpenableColumns.SIZE.equals(column) ? (Object) file.length() : file.getName());
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]), 1);
        cursor.addRow(values);
        return cursor;
    }

    /** Opens the file that the URI names, read-only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored, so "w" or "rw" still opens the file read-only, where androidx's
        // FileProvider opens it in the mode asked for.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where androidx's FileProvider gives the MIME type from the file's
        // extension.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // androidx's FileProvider deletes the named file and returns 1 or 0; this one always
        // throws.
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
