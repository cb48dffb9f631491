/*
 * Defines a lite protocol-buffer message with three optional fields: an int in e (field 1), a long
 * in f (field 2) and a string in g (field 3). Everything goes through dynamicMethod, which the
 * protobuf runtime calls with a MethodToInvoke. It uses that call to create instances and
 * builders, merge two messages, read fields from a CodedInputStream, and hand out the shared
 * instance DEFAULT_INSTANCE and a parser that is built once. Each time a field is written, the
 * matching bit in presenceBits is set, so k(), i() and j() report which fields were seen.
 */
package com.google.firebase.remoteconfig.i;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class l extends GeneratedMessageLite<l, l.Builder> implements m {
    private static final l DEFAULT_INSTANCE = new l();
    /**
     * Built on the first GET_PARSER request under a double-checked lock; volatile so other threads
     * see it only once it is fully built.
     */
    private static volatile Parser<l> PARSER;
    /**
     * Presence bits: 1 for e, 2 for f and 4 for g. A field whose bit is clear keeps its default of
     * 0, 0 or the empty string.
     */
    private int presenceBits;
    private int e;
    private long f;
    private String g = "";

    public static final class Builder extends GeneratedMessageLite.Builder<l, l.Builder> implements m {
        private Builder() {
            super(l.DEFAULT_INSTANCE);
        }
    }

    private l() {
    }

    public boolean k() {
        return (this.presenceBits & 1) == 1;
    }

    public boolean i() {
        return (this.presenceBits & 2) == 2;
    }

    public boolean j() {
        return (this.presenceBits & 4) == 4;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (k()) {
            output.writeInt32(1, this.e);
        }
        if (i()) {
            output.writeFixed64(2, this.f);
        }
        if (j()) {
            output.writeString(3, this.g);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (k()) {
            size += CodedOutputStream.computeInt32Size(1, this.e);
        }
        if (i()) {
            size += CodedOutputStream.computeFixed64Size(2, this.f);
        }
        if (j()) {
            size += CodedOutputStream.computeStringSize(3, this.g);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new l();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                l other = (l) arg1;
                this.e = visitor.visitInt(k(), this.e, other.k(), other.e);
                this.f = visitor.visitLong(i(), this.f, other.i(), other.f);
                this.g = visitor.visitString(j(), this.g, other.j(), other.g);
                // Only a merge combines the presence bits, so a field set in either message stays
                // marked afterwards. With any other visitor, presenceBits is left as it was.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.presenceBits |= other.presenceBits;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                while (!done) {
                    try {
                        // The compared values follow the protobuf tag layout (field << 3) | wire
                        // type: 0 ends the input, 8 is field 1 as a varint, 17 is field 2 as fixed
                        // 64-bit, and 26 is field 3 as length-delimited.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.presenceBits |= 1;
                            this.e = input.readInt32();
                        } else if (tag == 17) {
                            this.presenceBits |= 2;
                            this.f = input.readFixed64();
                        } else if (tag == 26) {
                            String value = input.readString();
                            this.presenceBits |= 4;
                            this.g = value;
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException exception) {
                        // Parse errors are rethrown unchecked with this partly filled message
                        // attached. An IOException is first wrapped in
                        // InvalidProtocolBufferException, so callers see a single error type.
                        throw new RuntimeException(exception.setUnfinishedMessage(this));
                    } catch (IOException ioException) {
                        throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (l.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static Parser<l> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
