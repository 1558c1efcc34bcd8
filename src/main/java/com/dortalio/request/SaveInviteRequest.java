/*
 * Declares no fields of its own, so its JSON holds only what BaseRequest carries.
 */
package com.dortalio.request;

public class SaveInviteRequest extends BaseRequest {
}
