package com.calmelin.android.provider;

import unnamed.BaseFileProvider;

/**
 * Adds nothing of its own; every behaviour comes from BaseFileProvider.
 */
public class GenericFileProvider extends BaseFileProvider {
}
