/*
 * Adds nothing to FileProvider beyond a public no-argument constructor.
 */
package com.galvotec.ztube.utils;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
    public MyFileProvider() {

    }
}
