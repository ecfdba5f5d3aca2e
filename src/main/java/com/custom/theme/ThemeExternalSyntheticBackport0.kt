/*
 * Declares an empty class with no members or behavior.
 */
package com.custom.theme

public final class ThemeExternalSyntheticBackport0 {
}
