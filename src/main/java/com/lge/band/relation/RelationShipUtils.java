/*
 * Builds the fixed arrays of relationship choices that feed the relation adapter. Both methods
 * return a new array of twelve entries, from Relation.SELECT through Friend, in enum order. Ids
 * come from the enum ordinals, so each entry's id equals its array index. The codes run "0" to
 * "11" in the same order. The two lists differ only in the label resource of the first entry, and
 * Relation.Other appears in neither.
 */
package com.lge.band.relation;

import com.lge.band.R;

public class RelationShipUtils {
	/**
	 * The first entry uses the select_relationship_non label. A fresh array is built on every
	 * call, so a caller can keep or change its copy without affecting others.
	 */
	public static RelationShip[] getRelationShipItemList() {
        // Order matters: the adapter indexes this array by selected position and compares ids,
        // which lines up only while entry n has ordinal n.
        RelationShip[] items = {
                new RelationShip(Relation.SELECT.ordinal(), R.string.select_relationship_non, "0"),
                new RelationShip(Relation.Mom.ordinal(), R.string.relation_mom, "1"),
                new RelationShip(Relation.Dad.ordinal(), R.string.relation_dad, "2"),
                new RelationShip(Relation.Grandma.ordinal(), R.string.relation_grandma, "3"),
                new RelationShip(Relation.Grandpa.ordinal(), R.string.relation_grandpa, "4"),
                new RelationShip(Relation.Brother.ordinal(), R.string.relation_brother, "5"),
                new RelationShip(Relation.Sister.ordinal(), R.string.relation_sister, "6"),
                new RelationShip(Relation.Uncle.ordinal(), R.string.relation_uncle, "7"),
                new RelationShip(Relation.Aunt.ordinal(), R.string.relation_aunt, "8"),
                new RelationShip(Relation.Nanny.ordinal(), R.string.relation_nanny, "9"),
                new RelationShip(Relation.Neighbor.ordinal(), R.string.relation_neighbor, "10"),
                new RelationShip(Relation.Friend.ordinal(), R.string.relation_friend, "11")
        };
        return items;
    }
    
    /**
     * Same ids, codes and order as the main list, but the first entry's label is relation_select.
     */
    public static RelationShip[] getGuestRelationShipItemList() {
            RelationShip[] items = {
                    new RelationShip(Relation.SELECT.ordinal(), R.string.relation_select, "0"),
                    new RelationShip(Relation.Mom.ordinal(), R.string.relation_mom, "1"),
                    new RelationShip(Relation.Dad.ordinal(), R.string.relation_dad, "2"),
                    new RelationShip(Relation.Grandma.ordinal(), R.string.relation_grandma, "3"),
                    new RelationShip(Relation.Grandpa.ordinal(), R.string.relation_grandpa, "4"),
                    new RelationShip(Relation.Brother.ordinal(), R.string.relation_brother, "5"),
                    new RelationShip(Relation.Sister.ordinal(), R.string.relation_sister, "6"),
                    new RelationShip(Relation.Uncle.ordinal(), R.string.relation_uncle, "7"),
                    new RelationShip(Relation.Aunt.ordinal(), R.string.relation_aunt, "8"),
                    new RelationShip(Relation.Nanny.ordinal(), R.string.relation_nanny, "9"),
                    new RelationShip(Relation.Neighbor.ordinal(), R.string.relation_neighbor, "10"),
                    new RelationShip(Relation.Friend.ordinal(), R.string.relation_friend, "11")
            };
            return items;
        }
}
