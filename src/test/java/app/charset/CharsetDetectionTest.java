package app.charset;

import android.net.Uri;

import app.files.TextFile;
import app.files.UriFileHelper;

import com.wellarix.jnotepad.AppTest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Charset detection as the editor (TextFile) and the viewer (UriFileHelper) read files. */
public class CharsetDetectionTest extends AppTest {

    private static final String TEXT = "Hello, notes\nnaïve café costs €5";

    /** Reads the bytes through both readers, checks they agree, and returns the text. */
    private String read(byte[] bytes) {
        File file = write(new File(storage, "t.txt"), bytes);
        String text = new TextFile(file.getPath()).readText();
        assertEquals(text, new UriFileHelper(app, Uri.fromFile(file)).readText());
        return text;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void utf16AndUtf32DecodeWithAndWithoutByteOrderMark() throws Exception {
        for (String charset : new String[]{"UTF-16LE", "UTF-16BE", "UTF-32LE", "UTF-32BE"}) {
            byte[] body = TEXT.getBytes(charset);
            assertEquals(charset, TEXT, read(body));
            // Java's UTF-16 decoders keep a mark as U+FEFF (written back as it was); UTF-32 drops it.
            String mark = charset.startsWith("UTF-16") ? "\uFEFF" : "";
            assertEquals(charset + " with BOM", mark + TEXT, read(concat("\uFEFF".getBytes(charset), body)));
        }
        // Under four UTF-32 units there is too little to be sure, yet all-valid units still win.
        assertEquals("Hi", read("Hi".getBytes("UTF-32LE")));
        assertEquals("Hi", read("Hi".getBytes("UTF-32BE")));
    }

    @Test
    public void detectedCharsetIsKeptWhenSaving() throws Exception {
        File file = write(new File(storage, "t.txt"), TEXT.getBytes("UTF-16BE"));
        TextFile textFile = new TextFile(file.getPath());
        textFile.writeText(textFile.readText() + "!");
        assertArrayEquals((TEXT + "!").getBytes("UTF-16BE"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void plainAsciiFallsBackToDefaultDecoding() {
        String ascii = "Plain ASCII notes\nwith two lines, 42 chars";
        assertEquals(ascii, read(ascii.getBytes()));
        assertEquals("", read(new byte[0]));
    }
}
