/*
 * Stand-in for the EaseMob chat SDK (not served): the body of a message.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
