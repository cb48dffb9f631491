package app.files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.wellarix.jnotepad.pro.R;

import app.charset.CharsetMatch;
import app.charset.DetectionInput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Helper to get the filepath associated with a URI.
 * It supports URI with scheme "file" or "content".
 *
 * <p>Usage:</p>
 * <pre>
 *     UriFileHelper helper = new UriFileHelper(...);
 *     if (helper.resolve()) {
 *         String filepath = helper.getFilepath();
 *         Long filesize = helper.getFileSize();
 *         ...
 *     }
 * </pre>
 */
public class UriFileHelper {
    /**
     * Owned by this helper only as a lookup handle; it is used to resolve strings and to reach the
     * content resolver.
     */
    private final Context context;
    private final Uri uri;

    /**
     * Set only by resolve(). It stays false until a call succeeds, and isWritable() depends on it.
     */
    private boolean readable;

    private String error;
    private String filename;
    private String filepath;
    private String charset;
    private Long fileSize;

    /**
     * All results start null. They are filled only by resolve(), so reading them before that
     * returns null.
     */
    public UriFileHelper(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
        this.readable = false;
        this.error = null;
        this.filename = null;
        this.filepath = null;
        this.charset = null;
        this.fileSize = null;
    }

    /**
     * True only after a successful resolve() that produced a real path. Content URIs resolved only
     * by display name never get here without a filepath.
     */
    public boolean isWritable() {
        return readable && filepath != null && new File(filepath).canWrite();
    }

    /**
     * Gets the error message, or null if no error was found.
     *
     * @return Error message
     */
    public String getError() {
        return error;
    }

    /**
     * Gets the extension of the filename. If the filename does not have an extension then empty
     * string is returned.
     * <p>
     * Note that {@link #resolve()} must be called prior.
     *
     * @return File extension.
     */
    public String getExtension() {
        // A leading dot, as in ".bashrc", gives index 0 and counts as no extension. "notes.txt"
        // yields ".txt", with the dot kept. This throws if filename is still null.
        final int lastIndexOfDot = filename.lastIndexOf(".");
        return lastIndexOfDot > 0 ? filename.substring(lastIndexOfDot) : "";
    }

    /**
     * Gets the name of the file.
     * <p>
     * Note that {@link #resolve()} must be called prior.
     *
     * @return Filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Gets the absolute path of the file.
     * <p>
     * Note that {@link #resolve()} must be called prior.
     *
     * @return Absolute file path
     */
    public String getFilepath() {
        return filepath;
    }

    /**
     * Gets the size of the file in bytes or null if it cannot be obtained.
     * <p>
     * Note that {@link #resolve()} must be called prior.
     *
     * @return File size in bytes
     */
    public Long getFileSize() {
        return fileSize;
    }

    /**
     * Reads the whole stream into memory before decoding, because charset detection needs the full
     * byte array.
     */
    public String readText() {
        try {
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                byte[] data = readAllBytes(inputStream);

                // Detect charset
                CharsetMatch result = detectCharset(data);
                // Below the threshold, or with no result, the text is decoded with the platform
                // default charset, and charset stays null.
                if (result != null && result.getConfidence() >= 52) {
                    // Use charset if its confidence is at least 52%
                    try {
                        charset = result.getName();
                        return new String(data, charset);
                    } catch (UnsupportedEncodingException e) {
                        // An unsupported charset name falls through to the default decoding below
                        // instead of failing the read.
                        charset = null;
                    }
                } else {
                    // Could not detect charset; default to no charset
                    charset = null;
                }

                return new String(data);
            }
        } catch (FileNotFoundException e) {
            // Checked exceptions are rethrown unchecked, so callers of readText() need no throws
            // clause.
            throw new RuntimeException("File does not exist.");
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Error reading file.");
        }
    }

    /**
     * Resolves the filepath associated with the URI.
     *
     * @return TRUE if the filepath is resolved successfully; otherwise FALSE.
     */
    public boolean resolve() {
        // Each call overwrites the fields it resolves, but it does not clear the previous error.
        Crashlytics.log(Log.DEBUG, "UriFileHelper", "Resolving URI: " + uri);

        final String scheme = uri.getScheme();
        // A URI without a scheme cannot be dispatched, so it is rejected before readable is reset.
        if (scheme == null || scheme.isEmpty()) {
            error = context.getString(R.string.filepath_cant_be_retrieved);
            return false;
        }

        // Reset first, so a failed second call cannot leave isWritable() true from an earlier
        // success.
        readable = false;
        switch (scheme) {
            case ContentResolver.SCHEME_FILE:
                readable = resolveFileUri();
                break;
            case ContentResolver.SCHEME_CONTENT:
                readable = resolveContentUri();
                break;
            default:
                error = context.getString(R.string.scheme_not_supported);
                break;
        }

        return readable;
    }

    /**
     * Returns null when no existing path can be derived. Callers treat null and empty the same
     * way.
     */
    private String extractFilepath(final Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // DocumentsProvider.
            String documentFilepath = null;
            String documentId = DocumentsContract.getDocumentId(uri);
            // Only ids of the form "volume:relative/path" are handled. Any other number of parts
            // leaves the result null.
            String[] splits = documentId.split(":");
            if (splits.length == 2) {
                switch (splits[0]) {
                    case "primary":
                        // Primary external storage, e.g. 'primary:filepath'
                        documentFilepath = Environment.getExternalStorageDirectory() + File.separator + splits[1];
                        break;
                    default:
                        // E.g. external storage with UUID, e.g. 'D34D-B337:filepath'
                        File remoteFile = new File("/storage/" + splits[0] + "/" + splits[1]);
                        if (remoteFile.exists())
                            documentFilepath = remoteFile.getAbsolutePath();
                }
            }

            Crashlytics.log(Log.DEBUG, "UriFileHelper", "documentId: " + documentId);
            Crashlytics.log(Log.DEBUG, "UriFileHelper", "documentFilepath: " + documentFilepath);

            return documentFilepath;
        } else {
            // Try to extract file path from URI
            final String path = uri.getPath();

            // Check if file exists
            if (path != null && path.startsWith("/")) {
                // Drops the first path segment and resolves the rest under external storage. For
                // example, "/root/Documents/a.txt" is checked as "<external
                // storage>/Documents/a.txt".
                final int index = path.indexOf("/", 1);
                // A path with a single segment, such as "/a.txt", has no second slash and yields
                // null.
                if (index >= 0) {
                    File remoteFile = new File(Environment.getExternalStorageDirectory()
                            + path.substring(index));
                    if (remoteFile.exists())
                        return remoteFile.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Read all the bytes from an {@link InputStream}.
     *
     * @param inputStream Stream to read
     * @return bytes
     */
    private byte[] readAllBytes(InputStream inputStream) throws IOException {
        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            // Read all bytes
            int nRead;
            // Reads in 8 KiB chunks. The final chunk is written only up to nRead, so stale bytes
            // from earlier reads are never appended.
            byte[] data = new byte[8192];
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            return buffer.toByteArray();
        }
    }

    /**
     * Detects the charset of a byte array.
     *
     * @param data Bytes
     * @return Best charset match, or null if nothing matched
     */
    private CharsetMatch detectCharset(byte[] data) {
        DetectionInput detector = new DetectionInput();
        detector.setInput(data);
        CharsetMatch[] resultArray = detector.detectAll();

        // Returns null when nothing matched, and readText() then falls back to default decoding.
        if (resultArray == null || resultArray.length == 0)
            return null;

        CharsetMatch result = resultArray[0];

        // If 100% probability, then its charset should be definitive
        if (result.getConfidence() == 100)
            return result;

        // Log all matches found and pick the one with the highest probability
        StringBuilder buffer = new StringBuilder(resultArray.length * 13 - 2);
        buffer.append(result.getName() + " (" + result.getConfidence() + "%)");
        for (int i = 1; i < resultArray.length; ++i) {
            buffer.append(", ");
            buffer.append(resultArray[i].getName() + " (" + resultArray[i].getConfidence() + "%)");
            // Strictly greater wins, so on unequal values the earliest entry with the top score is
            // kept.
            if (resultArray[i].getConfidence() > result.getConfidence()) {
                result = resultArray[i];
            } else if (resultArray[i].getConfidence() == result.getConfidence()) {
                // If matched probability is the same, choose UTF-8
                if ("UTF-8".equals(resultArray[i].getName()))
                    result = resultArray[i];
            }
        }

        Crashlytics.log(Log.DEBUG, "UriFileHelper", uri + ": detected encoding " + buffer.toString());

        return result;
    }

    /**
     * Attempts to get filepath from {@link ContentResolver}.
     *
     * @return TRUE if resolved correctly; otherwise FALSE.
     */
    private boolean resolveContentUri() {
        // A null projection asks for all of the provider's columns. Every column below is looked
        // up by name and may be absent.
        final String[] projection = null;
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // A null or empty cursor means the provider gave nothing, so resolution fails with no
            // error message set.
            if (cursor != null && cursor.moveToFirst()) {
                // The display name is optional. When it fails, filename keeps its value, and it is
                // rebuilt from the path further down.
                try {
                    filename = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                    Crashlytics.log(Log.DEBUG, "UriFileHelper", "_display_name: " + filename);
                } catch (RuntimeException e) {
                    Crashlytics.log(Log.ERROR, "UriFileHelper", "Failed to get _display_name");
                    Crashlytics.logException(e);
                }

                // Extract _data column from the cursor
                try {
                    // The _data column may be missing or null. Either case falls through to
                    // extracting the path from the URI.
                    filepath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    Crashlytics.log(Log.DEBUG, "UriFileHelper", "_data: " + filepath);
                } catch (RuntimeException e) {
                    filepath = null;
                    Crashlytics.log(Log.ERROR, "UriFileHelper", "Failed to get _data");
                    Crashlytics.logException(e);
                }

                if (filepath == null || filepath.isEmpty()) {
                    // Try to extract filepath from URI
                    filepath = extractFilepath(uri);
                    Crashlytics.log(Log.DEBUG, "UriFileHelper", "extractFilepathFromUri(uri): " + filepath);
                    // A usable filepath is required. Without one this method fails even if a
                    // display name was found.
                    if (filepath == null || filepath.isEmpty()) {
                        error = context.getString(R.string.filepath_cant_be_retrieved);
                        return false;
                    }
                }

                // Extract file size from the cursor
                try {
                    // The size is optional. A missing column leaves fileSize null rather than
                    // failing the whole resolve.
                    fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                } catch (RuntimeException e) {
                    fileSize = null;
                    Crashlytics.log(Log.ERROR, "UriFileHelper", "Failed to get _size");
                    Crashlytics.logException(e);
                }

                // Runs only after filepath is known to be non-empty, so the name can always be
                // derived from it.
                if (filename == null || filename.isEmpty()) {
                    // Get filename from filepath
                    filename = new File(filepath).getName();
                    Crashlytics.log(Log.DEBUG, "UriFileHelper", "mFilename: " + filename + " (from filepath)");
                } else {
                    Crashlytics.log(Log.DEBUG, "UriFileHelper", "mFilepath: " + filepath);
                    Crashlytics.log(Log.DEBUG, "UriFileHelper", "mFilename: " + filename);
                }

                return true;
            }
        } catch (SecurityException e) {
            // The content provider denied access to the URI
            e.printStackTrace();
            // Unlike the other failures, this message is not taken from resources.
            error = "Permission denied by file provider";
        }

        return false;
    }

    /**
     * Attempts to get filepath from {@link File}.
     *
     * @return TRUE if resolved correctly; otherwise FALSE.
     */
    private boolean resolveFileUri() {
        String uriPath = uri.getPath();
        // Rejects "file:" URIs that have no path before a File is built from them.
        if (uriPath == null || uriPath.isEmpty()) {
            error = context.getString(R.string.filepath_cant_be_retrieved);
            return false;
        }

        File file = new File(uri.getPath());
        filename = file.getName();
        if (!file.exists()) {
            // Names the missing file when the path has a final segment. For a path such as "/",
            // getName() is empty and the generic message is used.
            error = filename != null && !filename.isEmpty()
                    ? context.getString(R.string.file_name_does_not_exist, filename)
                    : context.getString(R.string.file_does_not_exist);
            return false;
        }

        filepath = file.getAbsolutePath();
        // The size is always known for file URIs, unlike content URIs.
        fileSize = file.length();

        return true;
    }

}
