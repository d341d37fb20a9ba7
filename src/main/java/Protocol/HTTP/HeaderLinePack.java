/*
 * Pairs a raw header line with the tag handler for it; the copy constructor shares both
 * references.
 */
package Protocol.HTTP;

public class HeaderLinePack {

	public HeaderLinePack( HeaderLinePack pack ) {

		headerLine = pack.headerLine ;
		tag = pack.tag ;
	}

	public HeaderLinePack() {

		headerLine = null ;
		tag = null ;
	}

	public HeaderLinePack( String headerLine , HTTPHeaderTag tag ) {

		this.headerLine = headerLine ;
		this.tag = tag ;
	}

	public String headerLine ;
	public HTTPHeaderTag tag ;
}
