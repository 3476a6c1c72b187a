/*
 * Lists relationship choices; each constant's ordinal serves as an entry id.
 */
package com.lge.band.relation;

public enum Relation {
	SELECT,Mom,Dad,Grandma,Grandpa, Brother, Sister, Uncle, Aunt, Nanny, Neighbor, Friend, Other
}
