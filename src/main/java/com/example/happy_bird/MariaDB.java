package com.example.happy_bird;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Connection to the database happybird on the local MariaDB server, whose table happybirddb holds
 * the scores. The schema and its user are in src/main/resources/happybirddb.sql.
 */
public class MariaDB {
    public Connection con;
    public Statement st;

    public MariaDB() {
        try {
            con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/happybird", "happybird", "happybird");
            st = con.createStatement();
        } catch (Exception e) {
            // con and st stay null, so every query prints its own error and the game still opens
            System.out.println("Keine Verbindung zur Datenbank");
        }
    }
}
