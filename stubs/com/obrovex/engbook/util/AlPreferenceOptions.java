// Stands in for the missing engine class com.obrovex.engbook.util.AlPreferenceOptions: the
// engine's preferences handed to a format parser; the stand-in has none.
package com.obrovex.engbook.util;

public class AlPreferenceOptions {
}
