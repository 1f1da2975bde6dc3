/*
 * Exposes one shared ZipProcessorImpl instance as a constant for callers.
 */
package com.bm.xchange.toolkit.io.zip;

public interface ZipClasses {

  public static final ZipProcessor zipProcessor = new ZipProcessorImpl();
}
