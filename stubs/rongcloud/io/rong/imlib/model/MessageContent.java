/*
 * Stand-in for RongCloud IMLib's MessageContent (the SDK needs the maker's servers): the body of a
 * Message.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
