/*
 * Declares a single callback, c, that receives an int page number.
 */
package com.github.barteksc.pdfviewer.g;

public interface c_2 {

    void c(int page);

}
