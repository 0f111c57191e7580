package com.calmelin.android.provider;

import android.support.v4.content.FileProvider;

/**
 * Adds nothing of its own; every behaviour comes from FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
