/*
 * Two small I/O helpers: closing a stream while ignoring null and IOException, and reading a whole
 * asset file as text.
 */
package com.android.dazhihui.util;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public final class IoUtils {
  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();

    } catch (IOException localIOException) {
    }
  }

  /**
   * Lines are joined with no separator, so line breaks in the asset are dropped; the reader
   * decodes with the platform default charset.
   */
  public static String readAsset(AssetManager assets, String fileName)
      throws IOException {
    InputStreamReader in = new InputStreamReader(assets.open(fileName));
    BufferedReader bin = new BufferedReader(in);

    String result = "";
    String line = null;
    while ((line = bin.readLine()) != null) {
      result = result + line;
    }
    bin.close();
    return result;
  }
}
