package com.mivorio.dev910097.app1056285;

import android.support.v4.content.FileProvider;

/** The app's FileProvider (authority: package name + ".provider"); paths in res/xml/file_paths.xml. */
public class FileProviderWrapper extends FileProvider {
}
