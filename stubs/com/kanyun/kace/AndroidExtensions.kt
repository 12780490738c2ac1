// Stand-in for the runtime of com.kanyun.kace (a Kotlin compiler plugin's Android library that
// caches synthetic view look-ups): the delegate type that activities implement. The project calls
// none of its members.
package com.kanyun.kace

interface AndroidExtensions

class AndroidExtensionsImpl : AndroidExtensions
