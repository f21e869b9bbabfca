/*
 * Declares the permission name string for C2D messages, nested under Manifest.permission.
 */
package com.garneren.ariane;

public final class Manifest {
   public static final class permission {
     public static final String C2D_MESSAGE="com.garneren.ariane.arianeprd.permission.C2D_MESSAGE";
   }
}
