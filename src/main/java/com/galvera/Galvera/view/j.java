package com.galvera.Galvera.view;

/** What the view is opened for. */
public enum j
{
  AUTH, ADD_CONNECTION
}
