package app.files;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import app.charset.CharsetMatch;
import app.charset.DetectionInput;

/**
 * Class for reading and writing text files.
 */
public class TextFile {

    private String encoding;

    private final String path;


    /**
     * Constructor.
     *
     * @param path Path of file to read textual content.
     */
    public TextFile(String path) {
        this.path = path;
        this.encoding = null;
    }

    /**
     * Reads textual content from file.
     *
     * @return String containing textual content from file.
     */
    public String readText() {
        File file = new File(path);
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            // clamp the buffer size to the maximum array length
            long fileSize = file.length();
            if (fileSize > Integer.MAX_VALUE) fileSize = Integer.MAX_VALUE;
            byte[] fileBytes = new byte[(int)fileSize];
            input.readFully(fileBytes);
            CharsetMatch detectedEncoding = detectEncoding(fileBytes);
            // use the detected encoding only with enough confidence
            if (detectedEncoding != null && detectedEncoding.getConfidence() >= 52) {
                try {
                    encoding = detectedEncoding.getName();
                    return new String(fileBytes, encoding);
                } catch (UnsupportedEncodingException ex) {
                    // fall through...
                }
            }
            // fall back to the platform default charset
            encoding = null;
            return new String(fileBytes);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("File " + file.getName() + " does not exist.");
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Error reading file " + file.getName() +  ".");
        }
    }

    /**
     * Writes specified text to file.
     *
     * @param contents String containing text to save to file.
     */
    public void writeText(String contents) {
        File file = new File(path);
        OutputStreamWriter writer = null;
        try {
            FileOutputStream stream = new FileOutputStream(file);
            if (encoding != null) {
                try {
                    writer = new OutputStreamWriter(stream, encoding);
                } catch (UnsupportedEncodingException ex) {
                    writer = new OutputStreamWriter(stream);
                }
            }
            else {
                writer = new OutputStreamWriter(stream);
            }
            writer.write(contents);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Can't write to file " + file.getName() +  ".", e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Error writing to file " + file.getName() +  ".");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Analyzes bytes in byte array for character encoding
     *
     * @param bytes array to be analyzed
     * @return most probable encoding match, or null if none was detected
     */
    private CharsetMatch detectEncoding(byte[] bytes) {
        DetectionInput cd = new DetectionInput();
        cd.setInput(bytes);
        CharsetMatch probables[] = cd.detectAll();

        if (probables == null || probables.length == 0) {
            return null;
        }

        CharsetMatch detected = probables[0];
        if (detected.getConfidence() == 100) {
            return detected;
        }

        StringBuilder changelog = new StringBuilder(probables.length * 13 - 2);
        changelog.append(detected.getName()+" ("+detected.getConfidence()+"%)");
        for (int i = 1; i < probables.length; i++) {
            changelog.append(", ");
            changelog.append(probables[i].getName()+" ("+probables[i].getConfidence()+"%)");
            if (probables[i].getConfidence() > detected.getConfidence()) {
                detected = probables[i];
            } else if (probables[i].getConfidence() == detected.getConfidence() && "UTF-8".equals(probables[i].getName())) {
                detected = probables[i];
            }
        }

        Crashlytics.log(Log.DEBUG, "FileHelper", path + ": detected encoding " + changelog.toString());

        return detected;
    }

}
