/*
 * Identifies a channel group: either one of the fixed kinds, or a Custom group named by
 * customName.
 */
package ua.com.quarirex.qsmart.iptv.playlist;

public class FavoriteStore {
    public enum GroupType {
        Custom,
        Empty,
        Fav,
        All
    }

    public GroupType type;
    public String customName;

    FavoriteStore() {
        type = GroupType.Custom;
    }

    FavoriteStore( String customName ) {
        this();
        this.customName = customName;
    }

    FavoriteStore( GroupType type ) {
        this.type = type;
    }

    @Override
    public boolean equals( Object otherObj ) {
        if ( otherObj == null ) return false;
        if ( otherObj == this ) return true;
        if ( otherObj.getClass() != FavoriteStore.class ) return false;
        FavoriteStore other = ( FavoriteStore ) otherObj;
        // Non-Custom groups are equal whenever their types match; Custom groups also need equal,
        // non-null names, so two Custom groups with null names are unequal.
        if ( other.type.equals( type ) && ( type != GroupType.Custom ) ) return true;
        if ( other.customName == null ) return false;
        return other.customName.equals( customName ) && other.type.equals( type );
    }
}
