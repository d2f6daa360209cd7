// Stand-in for the vendor CloudHub library's com.lge.cloudhub.iface.CloudHubError, written from
// this app's callers (they only compare with SUCCESS and pass the value through listener
// callbacks), not from the vendor's code. The error values are this replacement's own.
package com.lge.cloudhub.iface;

public enum CloudHubError {
    SUCCESS,
    /** The account, file or folder named by the request does not exist (any more). */
    NOT_FOUND,
    /** A file or folder of the new name is already there. */
    ALREADY_EXISTS,
    /** An empty name, a name with '/', "." or "..". */
    INVALID_ARGUMENT,
    /** The disk operation failed. */
    IO_ERROR,
    /** The request cannot be served for this item (e.g. a thumbnail of a non-image file). */
    NOT_SUPPORTED
}
