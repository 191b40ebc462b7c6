package com.github.barteksc.pdfviewer.i;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * a_2 in this package is the implementation shown. Callers must call setupLayout before the other
 * methods.
 */
public interface b_2 {

    /**
     * Adds the handle to the given view
     */
    void setupLayout(PDFView pdfView);

    /**
     * Removes the handle from its view
     */
    void c();

    /**
     * Moves the handle to the given scroll position
     *
     * @param position scroll position as a fraction of the view size
     */
    void setScroll(float position);

    /**
     * Shows the given page number
     *
     * @param number current page number
     */
    void setPageNum(int number);

    /**
     * Get current visibility state of scroll handle
     *
     * @return true is shown, otherwise false
     */
    boolean d();

    /**
     * Show the scroll handle
     */
    void b();

    /**
     * Hide the scroll handle
     */
    void e();

    /**
     * Hide the scroll handle after time
     */
    void a();

}
