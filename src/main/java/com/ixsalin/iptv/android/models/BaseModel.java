package com.ixsalin.iptv.android.models;

/** The base class of every list item. */
public class BaseModel {
}
