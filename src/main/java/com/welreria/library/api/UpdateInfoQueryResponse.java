/*
 * Reuses every field of the login response, unchanged, for this reply.
 */
package com.welreria.library.api;

public class UpdateInfoQueryResponse extends QueryLoginResponse {
}
