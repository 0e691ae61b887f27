// Stand-in for Google Places' AutocompleteActivityMode: not served by any registry; written from the app's callers.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN }
