/*
 * Checked exception that carries only a message string.
 */
package com.velrarex.mmoexperience.exceptions;

public class ConfigValidationException extends Exception {
    public ConfigValidationException(String message) {
        super(message);
    }
}
