package io.nn.lpop;

/** Saved panel state; the menu panel keeps a field of this type. */
public class StateHolder {
}
