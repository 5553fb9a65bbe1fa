package com.elrivan.smart.config;

/**
 * The user's settings held by the session; it has none yet.
 */
public final class Settings {
}
