/*
 * DbCommand for background work that yields no value.
 */
package app.db;

public abstract class VoidDbCommand extends DbCommand<Void> {
}
