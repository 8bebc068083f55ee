package io.nn.lpop;

/** The kinds of catalogue whose categories can become dashboard menus. */
public enum MediaType {
    CHANNEL, VOD, SHOW
}
