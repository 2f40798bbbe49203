/*
 * Subclasses the AndroidX FileProvider without adding any behavior, which gives the app its own
 * provider class.
 */
package org.cynefen.slideshow;

import androidx.core.content.FileProvider;

public class LibFileProvider extends FileProvider{


}
