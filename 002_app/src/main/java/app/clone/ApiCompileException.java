package app.clone;

/**
 * A system interface the profile clone calls is missing from this system's build.
 */
public class ApiCompileException extends RuntimeException {
}
