/*
 * Opens a PDF document from a file: the file is opened read-only as a ParcelFileDescriptor and
 * handed with the password to PdfiumCore.newDocument, and opening failures surface as IOException.
 */
package com.github.barteksc.pdfviewer.j;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class b_2 implements a_2 {

    private File a;

    public b_2(File file) {
        this.a = file;
    }

    @Override
    public PdfDocument a(Context context, PdfiumCore pdfiumCore, String password) throws IOException {
        return pdfiumCore.newDocument(ParcelFileDescriptor.open(a,
                ParcelFileDescriptor.MODE_READ_ONLY), password);
    }
}
