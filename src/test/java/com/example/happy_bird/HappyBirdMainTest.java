/*
 * Each test builds a fresh HappyBirdMain on a new stage, then acts only through its scene: it
 * fires buttons found by their text, sends key presses to the scene and reads what is shown from
 * the Labeled nodes. Every read or change of the scene runs on the JavaFX thread through fx or
 * get, which block the test thread until the action is done. Scores are seeded and checked
 * directly in the table under an acronym from newAcronym, so each test reads only its own rows.
 * Timing-dependent steps, such as pipes appearing or game over, are awaited with waitFor rather
 * than assumed.
 */
package com.example.happy_bird;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the game as a player would: a new HappyBirdMain on its own stage for each test, its
 * buttons fired and keys sent to its scene, the screen read from the scene graph and the scores
 * from the table happybirddb of the local MariaDB server.
 */
class HappyBirdMainTest {

    /**
     * Used only for seeding and reading rows; the tests that touch the table need the local
     * server, since the constructor leaves con and st null when it cannot connect.
     */
    private static final MariaDB db = new MariaDB();
    /**
     * Both fields are replaced before each test by startGame.
     */
    private HappyBirdMain game;
    private Scene scene;

    @BeforeAll
    static void startJavaFx() {
        // The toolkit is started once for the whole class, because Platform.startup throws if it
        // is already running.
        Platform.startup(() -> { });
        // Keeps the JavaFX thread alive when no window is open between tests, so later runLater
        // calls still run.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void startGame() {
        // The stage has to be created on the JavaFX thread, and the scene is read only after start
        // has set it.
        fx(() -> {
            game = new HappyBirdMain();
            Stage stage = new Stage();
            game.start(stage);
            scene = stage.getScene();
        });
    }

    // Main menu

    @Test
    void startShowsMainMenu() {
        assertTrue(texts().containsAll(List.of("HAPPY BIRD", "START", "HIGHSCORES", "EINSTELLUNGEN")));
    }

    @Test
    void startScreenRejectsWrongNameAndAcronym() {
        // The screen change and the field edits are separate tasks, so the fields already exist
        // when they are looked up.
        fx(() -> button("START").fire());
        fx(() -> {
            fields().get(0).setText("anna");
            fields().get(1).setText("a-1");
            button("SPIEL STARTEN").fire();
        });
        // A lowercase first letter and a hyphen give both messages at once, and the start screen
        // stays up.
        assertTrue(texts().containsAll(List.of("START", "SPIEL STARTEN", "1. Buchstabe muss groß!", "nicht erlaubte Zeichen!")));

        fx(() -> button("ZURÜCK").fire());
        assertTrue(texts().containsAll(List.of("HAPPY BIRD", "START", "HIGHSCORES", "EINSTELLUNGEN")));
        assertFalse(texts().contains("SPIEL STARTEN"));
    }

    @Test
    void highscoresShowBestFiveOfAllPlayers() throws Exception {
        int best;
        // MAX is NULL on an empty table, and getInt then gives 0, so the seeded scores start at 1.
        try (ResultSet rs = db.st.executeQuery("SELECT MAX(punkte) FROM happybirddb")) {
            rs.next();
            best = rs.getInt(1);
        }
        String acronym = newAcronym();
        // With best = 40, rows 41 to 46 are inserted; only 46 down to 42 should be listed, and 41
        // falls out.
        for (int points = best + 1; points <= best + 6; points++) {
            insert(acronym, points);
        }

        fx(() -> button("HIGHSCORES").fire());
        // Header, blank line, then one "acronym<TAB>points" line per row, each ending in a
        // newline.
        String expected = "PLAYER\t\tSCORE\n\n";
        for (int points = best + 6; points > best + 1; points--) {
            expected += acronym + "\t" + points + "\n";
        }
        assertTrue(texts().contains(expected));
    }

    @Test
    void settingsShowSoundAndSwitchBackground() {
        fx(() -> button("EINSTELLUNGEN").fire());
        assertTrue(texts().contains("SOUND"));
        assertTrue(get(() -> shown().stream().anyMatch(node -> node instanceof Slider)));

        for (String number : List.of("1", "0")) {
            // Fires the icon-only button for the number and reads the root's background in the
            // same task, so no other event can change it in between; 1 first, then 0, so at least
            // one switch is seen.
            String url = get(() -> {
                for (Node node : shown()) {
                    if (node instanceof Button && ((Button) node).getText().isEmpty() && imageUrl((Button) node).endsWith("Background" + number + "button.png")) {
                        ((Button) node).fire();
                    }
                }
                return imageUrl((Region) scene.getRoot());
            });
            assertTrue(url.endsWith("Background" + number + ".png"), url);
        }
    }

    // Game

    @Test
    void playingMovesBirdAndCountsPassedPipes() {
        String acronym = newAcronym();
        // A stored score of 1 must show as HIGHSCORE before anything is passed.
        insert(acronym, 1);
        play("Anna", acronym);
        assertTrue(texts().containsAll(List.of("KÜRZEL: " + acronym, "SCORE: 0", "HIGHSCORE: 1", "PAUSE")));

        key(KeyCode.W);
        // W lifts the bird above its start, which leaves layoutY below zero; S must bring it back
        // down.
        double up = get(() -> bird().getLayoutY());
        assertTrue(up < 0);
        key(KeyCode.S);
        assertTrue(get(() -> bird().getLayoutY()) > up);

        // Top and bottom pipe are counted one by one, and the score is their half
        fx(() -> game.checkCollision(bird(), new Rectangle(-200, -900, 91, 500)));
        assertTrue(texts().containsAll(List.of("SCORE: 0", "HIGHSCORE: 1")));
        fx(() -> game.checkCollision(bird(), new Rectangle(-200, 900, 91, 500)));
        assertTrue(texts().containsAll(List.of("SCORE: 1", "HIGHSCORE: 1")));
        // Score 2 now exceeds the stored 1, so the shown highscore follows the score.
        passPipePair();
        assertTrue(texts().containsAll(List.of("SCORE: 2", "HIGHSCORE: 2")));
    }

    @Test
    void leavingTheScreenEndsTheGameAndStoresTheScore() {
        String acronym = newAcronym();
        play("Bert", acronym);
        passPipePair();
        leaveScreen();
        assertTrue(texts().containsAll(List.of("GAME OVER", "YOUR SCORE: 1")));
        // Exactly one row, so the score is stored once per game and under the entered name.
        assertEquals(List.of("Bert 1"), rows(acronym));
    }

    @Test
    void endScreenListsOwnScoresRestartsAndGoesToMenu() {
        String acronym = newAcronym();
        for (int points : new int[] {4, 9, 2, 7, 5}) {
            insert(acronym, points);
        }
        play("Carla", acronym);
        // The first real pipe pair is passed and still on screen when the game ends
        waitFor(() -> get(() -> pipes().size()) == 2);
        // A rectangle at x 2000 lies right of both pipes, so each pipe is counted once and the
        // score becomes 1.
        fx(() -> pipes().forEach(pipe -> game.checkCollision(new Rectangle(2000, 325, 45, 30), (Rectangle) pipe)));
        leaveScreen();
        // ESC on the end screen must not open the pause menu.
        key(KeyCode.ESCAPE);
        assertFalse(texts().contains("WEITERSPIELEN"));

        // The game's own score 1 is the sixth row and falls out of the best five
        fx(() -> button("YOUR SCORES").fire());
        String expected = "PLAYER\t\tSCORE\n\n";
        // The seeded scores, listed in descending order.
        for (int points : new int[] {9, 7, 5, 4, 2}) {
            expected += acronym + "\t" + points + "\n";
        }
        assertTrue(texts().containsAll(List.of("YOUR SCORES", expected)));
        fx(() -> button("ZURÜCK").fire());
        assertTrue(texts().containsAll(List.of("GAME OVER", "YOUR SCORE: 1", "NEU STARTEN")));

        // A restart resets the score and clears the old pipes.
        fx(() -> button("NEU STARTEN").fire());
        assertTrue(texts().containsAll(List.of("SCORE: 0", "PAUSE")));
        assertFalse(texts().contains("GAME OVER"));
        assertEquals(0, get(() -> pipes().size()));

        leaveScreen();
        fx(() -> button("HAUPTMENÜ").fire());
        assertTrue(texts().containsAll(List.of("HAPPY BIRD", "START", "HIGHSCORES", "EINSTELLUNGEN")));
    }

    @Test
    void pauseStopsAndResumesTheGame() throws Exception {
        String acronym = newAcronym();
        play("Dora", acronym);
        fx(() -> button("PAUSE").fire());
        assertTrue(texts().containsAll(List.of("PAUSE", "WEITERSPIELEN", "EINSTELLUNGEN", "HAUPTMENÜ")));

        // Longer than the 1.5 seconds to the first pipe pair: none comes and the game goes on
        Thread.sleep(2000);
        // The pause also stops the pipe timer, and nothing is stored while paused.
        assertEquals(0, get(() -> pipes().size()));
        assertFalse(texts().contains("GAME OVER"));
        assertEquals(List.of(), rows(acronym));

        fx(() -> button("EINSTELLUNGEN").fire());
        assertTrue(texts().containsAll(List.of("EINSTELLUNGEN", "SOUND", "ZURÜCK")));
        assertTrue(get(() -> shown().stream().anyMatch(node -> node instanceof Slider)));
        fx(() -> button("ZURÜCK").fire());
        assertTrue(texts().containsAll(List.of("PAUSE", "WEITERSPIELEN")));

        fx(() -> button("WEITERSPIELEN").fire());
        // Two pipes appearing shows that the timer runs again after resuming.
        waitFor(() -> get(() -> pipes().size()) == 2);
        assertFalse(texts().contains("WEITERSPIELEN"));
        // ESC toggles the pause menu on and then off again.
        key(KeyCode.ESCAPE);
        assertTrue(texts().contains("WEITERSPIELEN"));
        key(KeyCode.ESCAPE);
        assertFalse(texts().contains("WEITERSPIELEN"));
        passPipePair();
        assertTrue(texts().contains("SCORE: 1"));

        fx(() -> button("PAUSE").fire());
        fx(() -> button("HAUPTMENÜ").fire());
        assertTrue(texts().containsAll(List.of("HAPPY BIRD", "START", "HIGHSCORES", "EINSTELLUNGEN")));
        // Going to the menu from the pause ends the game without storing its score.
        assertEquals(List.of(), rows(acronym));

        // A game started from the menu plays and ends as usual
        fx(() -> button("START").fire());
        // The fields still hold Dora and the acronym, so starting without typing reuses them.
        fx(() -> button("SPIEL STARTEN").fire());
        assertTrue(texts().containsAll(List.of("KÜRZEL: " + acronym, "SCORE: 0")));
        leaveScreen();
        // Only the second game is stored, with score 0, because the first one was left through the
        // menu.
        assertEquals(List.of("Dora 0"), rows(acronym));
    }

    // Rules

    @Test
    void nameAndAcronymChecksReturnTheirCodes() {
        fx(() -> button("START").fire());
        // Traced codes: a space is allowed (0), a digit gives 1, a lowercase first letter gives 2
        // and empty gives 3.
        assertEquals(List.of(0, 1, 2, 3), get(() -> {
            List<Integer> codes = new ArrayList<>();
            for (String text : new String[] {"Anna Lena", "Anna1", "anna", ""}) {
                fields().get(0).setText(text);
                codes.add(game.correctName());
            }
            return codes;
        }));
        // Three and ten characters pass (0), a hyphen gives 1, and two or eleven characters give
        // 2.
        assertEquals(List.of(0, 0, 1, 2, 2), get(() -> {
            List<Integer> codes = new ArrayList<>();
            for (String text : new String[] {"ab1", "abcdefghi0", "ab-1", "ab", "abcdefghijk"}) {
                fields().get(1).setText(text);
                codes.add(game.correctAcronym());
            }
            return codes;
        }));
    }

    @Test
    void playerHighscoreIsBestOfAcronymOrZero() {
        String acronym = newAcronym();
        insert(acronym, 3);
        insert(acronym, 8);
        fx(() -> button("START").fire());
        // Both lookups read the acronym field, so each setText must come before its call in the
        // same task.
        assertEquals(List.of(8, 0), get(() -> {
            fields().get(1).setText(acronym);
            int known = game.getPlayerHighscore();
            fields().get(1).setText(newAcronym());
            return List.of(known, game.getPlayerHighscore());
        }));
    }

    @Test
    void hitsAndLeavingTheScreenEndTheGame() throws Exception {
        play("Emil", newAcronym());
        // At the edges the game goes on
        fx(() -> {
            // A pipe at y 2000 never touches the bird, so only the bird's height is tested, and
            // ±330 is still allowed.
            game.checkCollision(birdAt(330), new Rectangle(900, 2000, 91, 500));
            game.checkCollision(birdAt(-330), new Rectangle(900, 2000, 91, 500));
        });
        // Gives a game over that would run later a chance to appear before it is ruled out.
        Thread.sleep(300);
        assertFalse(texts().contains("GAME OVER"));

        // A pipe overlapping the bird's 50..95 by 325..355 box, and layoutY just past either edge,
        // must each end the game.
        List<Runnable> endings = List.of(
                () -> game.checkCollision(bird(), new Rectangle(60, 0, 91, 500)),
                () -> game.checkCollision(birdAt(331), new Rectangle(900, 2000, 91, 500)),
                () -> game.checkCollision(birdAt(-331), new Rectangle(900, 2000, 91, 500)));
        for (Runnable ending : endings) {
            fx(ending);
            waitFor(() -> texts().contains("GAME OVER"));
            // Restarting between endings means each check starts from a running game.
            fx(() -> button("NEU STARTEN").fire());
        }
    }

    // Helpers

    private void play(String name, String acronym) {
        fx(() -> button("START").fire());
        fx(() -> {
            fields().get(0).setText(name);
            fields().get(1).setText(acronym);
            button("SPIEL STARTEN").fire();
        });
    }

    private void passPipePair() {
        fx(() -> {
            // At x -200 both pipes lie left of the bird, one far above and one far below, so they
            // count as passed without a hit.
            game.checkCollision(bird(), new Rectangle(-200, -900, 91, 500));
            game.checkCollision(bird(), new Rectangle(-200, 900, 91, 500));
        });
    }

    // W until the bird is above the screen; the next pipe pair's check ends the game
    private void leaveScreen() {
        for (int i = 0; i < 85; i++) {
            key(KeyCode.W);
        }
        // Waits because the game only ends at the next pipe pair's check, not at the key press.
        waitFor(() -> texts().contains("GAME OVER"));
    }

    private void key(KeyCode code) {
        // Firing on the scene itself means the event arrives without any window focus.
        fx(() -> Event.fireEvent(scene, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false)));
    }

    private Rectangle bird() {
        // The bird is taken as the first shown 45-wide rectangle; orElseThrow fails the test if
        // none is shown.
        return (Rectangle) shown().stream().filter(node -> node instanceof Rectangle && ((Rectangle) node).getWidth() == 45).findFirst().orElseThrow();
    }

    private static Rectangle birdAt(double layoutY) {
        // Same 45-wide size that bird() looks for, with layoutY as the only offset.
        Rectangle bird = new Rectangle(50, 325, 45, 30);
        bird.setLayoutY(layoutY);
        return bird;
    }

    private List<Node> pipes() {
        // Pipes are the 91-wide rectangles; pipes whose top-left lies at y 700 or below are not
        // counted.
        return shown().stream().filter(node -> node instanceof Rectangle && ((Rectangle) node).getWidth() == 91).toList();
    }

    private Button button(String text) {
        // Exact-text match on a shown button; throws if the expected screen is not up.
        return (Button) shown().stream().filter(node -> node instanceof Button && text.equals(((Button) node).getText())).findFirst().orElseThrow();
    }

    private List<TextField> fields() {
        // Order follows the scene graph, with index 0 used as the name field and 1 as the acronym
        // field.
        return shown().stream().filter(node -> node instanceof TextField).map(node -> (TextField) node).toList();
    }

    private List<String> texts() {
        // Labeled covers buttons as well as labels, so button texts such as START count as shown
        // text.
        return get(() -> shown().stream().filter(node -> node instanceof Labeled).map(node -> ((Labeled) node).getText()).toList());
    }

    // Nodes that are visible, with visible parents, and start inside the 800x700 scene
    private List<Node> shown() {
        List<Node> nodes = new ArrayList<>();
        collect(scene.getRoot(), nodes);
        return nodes;
    }

    private static void collect(Node node, List<Node> nodes) {
        // A hidden node or one whose top-left lies at y 700 or below is skipped together with all
        // its children.
        if (!node.isVisible() || node.localToScene(0, 0).getY() >= 700) {
            return;
        }
        nodes.add(node);
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                collect(child, nodes);
            }
        }
    }

    private static String imageUrl(Region region) {
        // Takes the first background image; throws if the region has none.
        return region.getBackground().getImages().get(0).getImage().getUrl();
    }

    private static String newAcronym() {
        // At most ten characters, "t" plus up to nine digits, which is within the acronym length
        // the game accepts.
        return "t" + System.nanoTime() % 1_000_000_000L;
    }

    private static void insert(String acronym, int points) {
        // The name is always Test; only the acronym and points vary.
        try (PreparedStatement ps = db.con.prepareStatement("INSERT INTO happybirddb (name, kuerzel, punkte) VALUES ('Test', ?, ?)")) {
            ps.setString(1, acronym);
            ps.setInt(2, points);
            ps.execute();
        } catch (Exception e) {
            // Unchecked, so the helper can be called from tests and lambdas without a throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    private static List<String> rows(String acronym) {
        List<String> rows = new ArrayList<>();
        // Each row becomes "name points", ordered by id.
        try (PreparedStatement ps = db.con.prepareStatement("SELECT name, punkte FROM happybirddb WHERE kuerzel = ? ORDER BY id")) {
            ps.setString(1, acronym);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(rs.getString(1) + " " + rs.getInt(2));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    private void waitFor(BooleanSupplier condition) {
        // Polls every 50 ms for up to 10 seconds; it must run on the test thread, since its
        // condition often calls get, which waits for the JavaFX thread.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Runs on the JavaFX thread and waits for the result
    private static <T> T get(Callable<T> action) {
        // Wrapping in a FutureTask carries the action's exceptions, assertion failures included,
        // back to the test thread.
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        try {
            // The 10-second limit turns a blocked JavaFX thread into a failing test instead of a
            // hang.
            return task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void fx(Runnable action) {
        get(() -> {
            // The Runnable is run as a Callable with a null result so it shares get's blocking and
            // error handling.
            action.run();
            return null;
        });
    }
}
