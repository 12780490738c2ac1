package com.galnotra.sdk.provider;

import androidx.core.content.FileProvider;

/**
 * The SDK's file provider ("<package>.lilith_file_provider", declared in the manifest with the
 * roots of xml/lilith_file_paths), through which shared files reach the third-party apps.
 */
public class LilithShareProvider extends FileProvider {
}
