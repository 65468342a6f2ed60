/*
 * Empty type with no fields or methods, so it carries no data.
 */
package com.obbera.beans;

public class Message {
}
