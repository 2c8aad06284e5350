/*
 * Subclasses FileProvider without adding anything, so all its behavior is inherited.
 */
package com.pelneren.remle.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
