// Stand-in for the host messenger app: base type of every request and answer object.
package org.telegram.tgnet;

public class TLObject {
}
