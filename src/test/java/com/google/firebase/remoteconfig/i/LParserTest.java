/*
 * Encodes messages by hand with protobuf's CodedOutputStream and parses them with the parser of l,
 * then checks the results through k, i and j and by writing the message back. The tests write an
 * int32 as field 1, a fixed64 as field 2 and a string as field 3, and cover full, partial, empty
 * and truncated input.
 */
package com.google.firebase.remoteconfig.i;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.wellarix.jnotepad.AppTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LParserTest extends AppTest {

    /**
     * Lets each test write its fields as a lambda, while encode supplies the stream and collects
     * the bytes.
     */
    private interface Fields {
        void write(CodedOutputStream out) throws IOException;
    }

    private static byte[] encode(Fields fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        fields.write(out);
        // CodedOutputStream buffers its writes, so without the flush the array could miss the last
        // bytes.
        out.flush();
        return bytes.toByteArray();
    }

    @Test
    public void parsesAllThreeFields() throws Exception {
        byte[] bytes = encode(out -> {
            out.writeInt32(1, 42);
            out.writeFixed64(2, 1_500_000_000_123L);
            out.writeString(3, "ab-12");
        });

        l message = l.parser().parseFrom(bytes);

        assertTrue(message.k());
        assertTrue(message.i());
        assertTrue(message.j());
        // The values have no getters; writing the message back shows they were read.
        assertArrayEquals(bytes, message.toByteArray());
    }

    @Test
    public void reportsOnlyTheFieldsPresent() throws Exception {
        // Default values written explicitly still count as present; an unknown field is kept.
        byte[] bytes = encode(out -> {
            out.writeInt32(1, 0);
            out.writeString(3, "");
            out.writeInt32(9, 5);
        });
        l message = l.parser().parseFrom(bytes);
        assertTrue(message.k());
        assertFalse(message.i());
        assertTrue(message.j());
        assertArrayEquals(bytes, message.toByteArray());

        // With fixed64, -1 is written as eight 0xFF bytes; only field 2 is present in this
        // message.
        l onlyLong = l.parser().parseFrom(encode(out -> out.writeFixed64(2, -1L)));
        assertFalse(onlyLong.k());
        assertTrue(onlyLong.i());
        assertFalse(onlyLong.j());

        // Zero bytes parse to a message with nothing set, which serializes back to zero bytes.
        l empty = l.parser().parseFrom(new byte[0]);
        assertFalse(empty.k() || empty.i() || empty.j());
        assertEquals(0, empty.getSerializedSize());
    }

    @Test
    public void truncatedInputIsRejected() throws Exception {
        byte[] bytes = encode(out -> out.writeString(3, "hello"));
        // The string field encodes as one tag byte, one length byte of 5 and five characters, 7
        // bytes in all; cutting 2 leaves a length that promises more bytes than remain, so parsing
        // must throw.
        byte[] cut = new byte[bytes.length - 2];
        System.arraycopy(bytes, 0, cut, 0, cut.length);
        try {
            l.parser().parseFrom(cut);
            fail("truncated message parsed");
        } catch (InvalidProtocolBufferException expected) {
            // the parser reports a single, checked error type
        }
    }
}
