/*
 * Holds the base64 alphabet and padding character that the decoder checks input against.
 */
package com.dallevex.smile.codec;

class Base64Constants
{
  static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  static char padChar = '=';
}
