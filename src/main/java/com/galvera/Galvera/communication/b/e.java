/*
 * HTTP methods the request helper sends, by their names.
 */
package com.galvera.Galvera.communication.b;

public enum e
{
  GET, POST
}
