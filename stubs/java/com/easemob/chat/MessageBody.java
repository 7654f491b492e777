/*
 * Stand-in for the Easemob chat SDK (the common type of the message bodies), which can't be had.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
