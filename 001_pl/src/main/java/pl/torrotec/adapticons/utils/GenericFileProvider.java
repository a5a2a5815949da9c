/*
 * Empty subclass of the support-library FileProvider that inherits all its behavior.
 */
package pl.torrotec.adapticons.utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
