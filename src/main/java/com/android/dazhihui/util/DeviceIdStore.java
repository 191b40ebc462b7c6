/*
 * Loads a set of IDs from a hidden file in the app's private data directory, one ID per line.
 * loadIds builds the fixed path and readIdsFile turns each line into a map entry; a missing file
 * gives an empty map.
 */
package com.android.dazhihui.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class DeviceIdStore {
  private static DeviceIdStore instance = null;

  private DeviceIdStore() {}

  public static DeviceIdStore getInstance() {
    if (instance == null)
      instance = new DeviceIdStore();
    return instance;
  }

  /**
   * Each line is both key and value, so repeated lines collapse into one entry; if reading fails
   * part-way, the lines read so far are still returned.
   */
  private Map<String, String> readIdsFile(String path) {
    Map ids = new HashMap();
    if (fileExists(path)) {
      try {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        String line;
        while ((line = reader.readLine()) != null) {
          ids.put(line, line);
        }
        reader.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ids;
  }

  public Map<String, String> loadIds(Context context)
  {
    Map ids = new HashMap();
    String path = File.separator;
    String file = File.separator;
    // With "/" as File.separator this is "/.ids/.dzh_ids.dat", appended after the package
    // directory.
    String fileName = path + ".ids" + file + ".dzh_ids.dat";
    String absolutePath = "/data/data/" + context.getPackageName() + fileName;
    ids = readIdsFile(absolutePath);
    return ids;
  }

  private boolean fileExists(String absolutePath) {
    File f = new File(absolutePath);
    return f.exists();
  }
}
