/*
 * Reads the slices-per-volume map written by SlicesPerVolumeDatamining and turns it into two text
 * files: one slice count per line for every series, and a histogram mapping each slice count to
 * the number of series that have it. SlicesPerVolumeDatamining must have produced the XML file
 * first.
 */
package dfki.km.medico.srdb.evaluation;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SlicesPerVolumeEvaluation {

  /**
   * Slice count to number of series; e.g. counts {s1=20, s2=20, s3=35} give {20=2, 35=1}.
   */
  public static Map<Integer, Integer> histogram;

  public static void main(String[] args) {
    Map<String, Integer> result = loadSlicesPerVolume();
    histogram = new HashMap<Integer, Integer>();
    
    try {
      BufferedWriter out = new BufferedWriter(new FileWriter("src/main/resources/SlicesPerVolume.txt"));
      // Lines follow the map's iteration order, not sorted by ID or count.
      for (String key : result.keySet()) {
        if (histogram.containsKey(result.get(key))) {
          int counter = histogram.get(result.get(key));
          counter++;
          histogram.put(result.get(key), counter);
        } else {
          histogram.put(result.get(key), 1);
        }
        out.write(result.get(key) + "\n");
      }
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    try {
      BufferedWriter out = new BufferedWriter(new FileWriter("src/main/resources/SlicesPerVolume-histogram.txt"));
      for (int key : histogram.keySet()) {
        out.write(key + "\t" + histogram.get(key) + "\n");
      }
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static Map<String, Integer> loadSlicesPerVolume() {
    Map<String, Integer> result = null;
    // The DomDriver parser reads the XML; the unchecked cast expects the file to hold the
    // String-to-Integer map written by the datamining step.
    XStream xs = new XStream(new DomDriver());
    try {
      FileInputStream fis = new FileInputStream("src/main/resources/SlicesPerVolume.xml");
      result = (Map<String, Integer>) xs.fromXML(fis);
      fis.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Returns null if the file is missing or unreadable, after printing the stack trace.
    return result;
  }
}
