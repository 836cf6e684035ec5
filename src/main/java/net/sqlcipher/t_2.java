/*
 * Package-private interface declaring no members, visible only inside net.sqlcipher.
 */
package net.sqlcipher;

interface t_2 {
}
