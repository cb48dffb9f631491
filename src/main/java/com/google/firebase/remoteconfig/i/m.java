/*
 * Declares an empty interface that only extends protobuf's MessageLiteOrBuilder.
 */
package com.google.firebase.remoteconfig.i;

import com.google.protobuf.MessageLiteOrBuilder;

public interface m extends MessageLiteOrBuilder {
}
