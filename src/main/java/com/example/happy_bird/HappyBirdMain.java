/*
 * Runs a JavaFX game in which the player steers a bird with W and S between pipe pairs. A Timeline
 * spawns a pipe pair every 1.5 seconds, and TranslateTransitions slide each pipe to the left. The
 * menu, start, settings, highscore, pause and game-over screens all work on one shared set of
 * labels, buttons and fields, which each screen shows, hides and moves on the same Pane. Control
 * runs from start to the menu, then through START and the name and acronym checks into
 * generateGameScreen, where an AnimationTimer tests the bird against every tracked pipe on each
 * frame. A collision stops the animations and sets openEndScreen; the timer then saves the score
 * and opens the end screen once, and the restart and menu paths reset the shared flags, lists and
 * score. Scores are read from and written to a table through the datenbank field's statement and
 * connection.
 */
package com.example.happy_bird;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javafx.animation.Animation;
import javafx.animation.AnimationTimer;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.animation.TranslateTransition;
import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.Pane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.util.Duration;

public class HappyBirdMain extends Application {

    private static final int WIDTH = 800;
    private static final int HEIGTH = 700;
    /**
     * Vertical step per key press. moveBirdUp resets it to -4.5, and both move methods then add or
     * subtract gravity, so its value carries over from one press to the next.
     */
    private float velocity = 0;
    private float gravity = 0.25f;
    /**
     * Offset used as the bird's layoutY, relative to its starting y of 325. Because it is an int,
     * each float step added to it is truncated toward zero. startGameButtonClick resets it to 0
     * for each game.
     */
    private int birdPositionMovedBy = 0;
    /**
     * Goes up once for each pipe rectangle the bird passes, so twice for each pair. Every score
     * that is shown or stored is this value divided by 2.
     */
    private int collectedPoints;
    /**
     * Best stored score for the current acronym, loaded at game start. When the halved current
     * score beats it, checkCollision only updates the label, not this field.
     */
    private int playerhighscore;
    /**
     * Set by checkCollision when the game ends, and read by collisionChecker on every frame.
     */
    private boolean openEndScreen = false;
    /**
     * Makes the database insert and the end screen happen once per game. Restart and back-to-menu
     * reset both flags; otherwise the next game's timer would take its end branch at once and skip
     * every collision check.
     */
    private boolean endScreenOpened = false;

    private final FormatingClass formatingClass = new FormatingClass();
    private final MariaDB datenbank = new MariaDB();
    private final Pane pane = new Pane();
    private final Pane pause = new Pane();
    private final Pane endScreen = new Pane();
    private final Scene scene = new Scene(pane, WIDTH, HEIGTH);
    private final Label nameLabel = new Label("NAME");
    private final Label acronymLabel = new Label("KÜRZEL");
    private final Label headline = new Label("HAPPY BIRD");
    private final Label soundLabel = new Label("SOUND");
    /**
     * Built when collectedPoints still holds its default 0, so the label starts as "SCORE: 0".
     */
    private final Label currentScoreLabel = new Label("SCORE: " + collectedPoints);
    private final Label highscoreLabel = new Label("HIGHSCORE: ");
    private final Label pauseMenuLabel = new Label("PAUSE");
    private final Label soundLabelPause = new Label("SOUND");
    private final Label highscoreMenuLabel = new Label();
    private final Label currentScoreEndscreenLabel = new Label("YOUR SCORE: ");
    private final Label endScreenHeadline = new Label("GAME OVER");
    private final Label checkNameLabel = new Label("");
    private final Label checkAcronymLabel = new Label("");

    /**
     * The order matters: generateMenueScreen places these labels 150 pixels apart from y 225 in
     * this order, so name sits at 225 and acronym at 375. The input fields are placed 65 pixels
     * below each of those two.
     */
    private final Label[] labels = {nameLabel, acronymLabel, soundLabel, currentScoreLabel, highscoreLabel, highscoreMenuLabel, checkAcronymLabel, checkNameLabel};
    private final Label[] headlineLabels = {headline};
    private final Button startButton = new Button("START");
    private final Button highscoresButton = new Button("HIGHSCORES");
    private final Button settingsButton = new Button("EINSTELLUNGEN");
    private final Button startGameButton = new Button("SPIEL STARTEN");
    private final Button menuButton = new Button("ZURÜCK");
    private final Button pauseButton = new Button("PAUSE");
    private final Button continueButton = new Button("WEITERSPIELEN");
    private final Button settingsButtonPause = new Button("EINSTELLUNGEN");
    private final Button menuButtonPause = new Button("HAUPTMENÜ");
    private final Button backButtonPause = new Button("ZURÜCK");
    private final Button background1 = new Button();
    private final Button background2 = new Button();
    private final Button backMenuButton = new Button("HAUPTMENÜ");
    private final Button restartGameButton = new Button("NEU STARTEN");
    private final Button personalHighscoresButton = new Button("YOUR SCORES");
    private final Button backEndscreenButton = new Button("ZURÜCK");

    /**
     * generateMenueScreen places these 100 pixels apart from y 225 in this order: start 225,
     * highscores 325, settings 425, startGame 525, menu 625. From the sixth button on, they land
     * at y 725 or more, below the 700-pixel scene, until another screen moves them.
     */
    private final Button[] buttons = {startButton, highscoresButton, settingsButton, startGameButton, menuButton, pauseButton, continueButton, settingsButtonPause, menuButtonPause, backButtonPause, backMenuButton, restartGameButton, personalHighscoresButton, backEndscreenButton};
    /**
     * pauseButtonClick stacks these at x 100, from y 100 to 400, in this order.
     */
    private final Button[] pauseButtons = {continueButton, settingsButtonPause, menuButtonPause, backButtonPause};
    private final Button[] backgroundButtons = {background1, background2};
    /**
     * generateEndScreen stacks these at x 100, from y 200 to 500, in this order.
     */
    private final Button[] endscreenButtons = {backMenuButton, restartGameButton, personalHighscoresButton, backEndscreenButton};

    private final TextField name = new TextField();
    private final TextField acronym = new TextField();
    private final TextField[] inputFields = {name, acronym};

    private final Slider soundSlider = new Slider();
    private final Slider soundSliderPause = new Slider();
    private final Image bird = new Image("file:src/main/resources/com/example/happy_bird/pics/bird.png");
    private final Image pipeTop = new Image("file:src/main/resources/com/example/happy_bird/pics/PipeTop.png");
    private final Image pipeBottom = new Image("file:src/main/resources/com/example/happy_bird/pics/PipeBottom.png");

    /**
     * True from generateMenueScreen until generateGameScreen. Both the pause button handler and
     * the Escape key check it, so pausing does nothing on the menu.
     */
    private boolean menuScreenRunning;
    /**
     * Passed to pauseButtonClick, and the callers flip it after each call; the trace is on that
     * method.
     */
    private boolean gameRunning;
    /**
     * Transitions of the most recently spawned pipe pair only.
     */
    private TranslateTransition top;
    private TranslateTransition bottom;

    /**
     * Every pipe transition of the current game, so all pipes pause and resume together.
     */
    private final ArrayList<Transition> transitions = new ArrayList<>();

    private Rectangle happyBird;
    /**
     * Pipes that still need checking on each frame. A pipe the bird has passed leaves this list
     * through pipesToRemove.
     */
    private final ArrayList<Rectangle> pipesArrayList = new ArrayList<>();
    /**
     * Collects passed pipes during the loop over pipesArrayList and removes them afterwards,
     * because removing from an ArrayList inside a for-each over it throws
     * ConcurrentModificationException.
     */
    private final ArrayList<Rectangle> pipesToRemove = new ArrayList<>();

    private Timeline timeline;
    private  AnimationTimer collisionChecker;


    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) {

        // The menu is built and the button handlers are bound before the stage is shown.
        stage.setTitle("Happy Bird");
        stage.setScene(scene);

        // Generate Menu Screen after launching the application
        generateMenueScreen();

        // Actions for Buttons
        startButton.setOnAction(event -> startButtonClick());
        settingsButton.setOnAction(event -> settingsButtonClick());
        highscoresButton.setOnAction(event -> highscoresButtonClick());
        menuButton.setOnAction(event -> menuButtonClick());
        // startButtonClick installs its own handler on startGameButton, replacing this one. The
        // button stays hidden until that method has run.
        startGameButton.setOnAction(event -> {
            gameRunning = true;
            startGameButtonClick();
        });

        stage.show();
    }

    /**
     * Method to create the Rectangle with ImagePattern for bird.png
     */
    public Rectangle createBird() {
        // The rectangle is 45 by 30 at (50, 325). Vertical moves change layoutY, not y, and view
        // order 1 draws the bird behind nodes that have view order 0.
        int x = 50;
        int y = 325;
        Rectangle happyBird = new Rectangle(x, y, 45, 30);
        happyBird.setFill(new ImagePattern(bird));
        happyBird.setStyle("-fx-view-order: 1");
        return happyBird;
    }

    /**
     * Method to generate two pipes Rectangles (pipeTop and pipeBottom) with their propertis.
     * Store them into Rectangle[] to return both Rectangles
     */
    public Rectangle[] createPipes() {
        int x = 900;
        // The cast applies to the random part, giving 0 to 199; minus 300, y ranges from -300 to
        // -101.
        int y = (int) (Math.random() * 200) - 300;
        int width = 91;
        int height = 500;

        Rectangle topPipe = new Rectangle(x, y, width, height);
        // The bottom pipe starts 650 below the top pipe's y, and the top pipe ends 500 below it,
        // leaving a 150-pixel gap. Example: y = -200 puts the top pipe over -200..300 and starts
        // the bottom pipe at 450, so the gap is 300..450.
        Rectangle bottomPipe = new Rectangle(x, y + 400 + 250, width, height);

        pipesArrayList.add(topPipe);
        pipesArrayList.add(bottomPipe);


        topPipe.setFill(new ImagePattern(pipeTop));
        bottomPipe.setFill(new ImagePattern(pipeBottom));
        topPipe.setStyle("-fx-view-order: 1");
        bottomPipe.setStyle("-fx-view-order: 1");

        // top and bottom are overwritten on every call, and the timeline handler plays them right
        // after this returns, so that call order must stay. Every transition also goes into
        // transitions, so pause and resume reach all pipes of the game; restart and
        // both ways back to the menu clear it.
        top = new TranslateTransition();
        bottom = new TranslateTransition();

        top.setNode(topPipe);
        bottom.setNode(bottomPipe);

        top.setDuration(Duration.seconds(7));
        bottom.setDuration(Duration.seconds(7));

        // Starting from x 900, a translation of -1100 ends at x -200, fully past the left edge.
        // That is about 286 pixels per second over 7 seconds, so pairs spawned 1.5 seconds apart
        // sit about 429 pixels apart.
        top.setToX(-1100);
        bottom.setToX(-1100);
        // Only removes the pipe from the pane; pipesArrayList is left unchanged.
        top.setOnFinished(e -> pane.getChildren().remove(topPipe));
        bottom.setOnFinished(e -> pane.getChildren().remove(bottomPipe));

        Rectangle[] pipes = {topPipe, bottomPipe};
        transitions.add(top);
        transitions.add(bottom);
        return pipes;
    }

    /**
     * Method to create the MenuScreen with the background and the first
     * buttons to build the first screen layout.
     * Furthermore this screen starts
     * dataQuery() to print the table into terminal
     */
    public void generateMenueScreen() {
        // dataQuery runs first and prints the table to the console. menuScreenRunning then blocks
        // the pause button and the Escape key.
        dataQuery();
        menuScreenRunning = true;

        // Menu Screen Background for entire menue with Backgroundinage
        String img = "file:src/main/resources/com/example/happy_bird/pics/Background0.png";
        BackgroundImage backgroundImage = formatingClass.backgroundFormating(img);
        Background background = new Background(backgroundImage);
        pane.setBackground(background);

        // Labels formation
        formatingClass.labelsFormating(labels, pane);
        formatingClass.headlineFormating(headlineLabels, pane);

        // The title is restored because the start, settings and highscores screens retitle the
        // same headline label.
        headline.setText("HAPPY BIRD");

        // Layout-Positions of Labels
        int yPositionLabels = 225;
        for (Label label : labels) {
            label.setLayoutX(275);
            label.setLayoutY(yPositionLabels);
            yPositionLabels += 150;
        }

        headline.setLayoutX(250);
        headline.setLayoutY(100);
        headline.setVisible(true);
        // soundLabel moves back to the first row at y 225, the row the settings screen uses for
        // it.
        soundLabel.setLayoutY(225);

        // Buttons formation
        formatingClass.buttonsFormating(buttons, pane);

        int yPositionButtons = 225;
        for (Button button : buttons) {
            button.setLayoutX(300);
            button.setLayoutY(yPositionButtons);
            yPositionButtons += 100;
            button.setVisible(true);
        }

        // Adjust positions
        menuButton.setLayoutX(575);
        menuButton.setLayoutY(625);
        menuButton.setVisible(false);

        // Hidden until startButtonClick shows it.
        startGameButton.setVisible(false);
        continueButton.setVisible(false);
        settingsButtonPause.setVisible(false);

        // Settings create background-buttons
        formatingClass.backgroundButtonsFormating(backgroundButtons, pane);

        background1.setVisible(false);
        background2.setVisible(false);

        // TextField formation
        formatingClass.textfieldsFormating(inputFields, pane);

        // The fields go to y 290 and 440, just under the name and acronym labels.
        int yPositionInputFields = 290;
        for (TextField feld : inputFields) {
            feld.setLayoutX(275);
            feld.setLayoutY(yPositionInputFields);
            yPositionInputFields += 150;
        }

        formatingClass.soundSliderFormating(soundSlider, pane);
    }

    /**
     * Method to create the GameScreen layout after the game was started.
     * Retrieves the highscore of the player and binds it on the screen.
     * Creates the bird and periodically spawns pipes.
     * Finally checks for collisions and adjusts values.
     */
    public void generateGameScreen() {
        // Menu generation
        menuScreenRunning = false;
        // Read from the database for the acronym typed on the start screen, before the game
        // begins.
        playerhighscore = getPlayerHighscore();
        highscoreLabel.setText("HIGHSCORE: " + playerhighscore);
        // nameLabel is reused as the in-game label that shows the acronym.
        nameLabel.setText("KÜRZEL: " + acronym.getText());

        // Game layout generation
        for (TextField feld : inputFields) {
            feld.setVisible(false);
        }

        // Every label is hidden, and then only the three in-game labels are shown again below.
        for (Label label : labels) {
            label.setVisible(false);
        }

        headline.setVisible(false);
        nameLabel.setLayoutX(10);
        nameLabel.setLayoutY(10);
        nameLabel.setVisible(true);
        currentScoreLabel.setLayoutX(540);
        currentScoreLabel.setLayoutY(10);
        currentScoreLabel.setVisible(true);
        highscoreLabel.setLayoutX(540);
        highscoreLabel.setLayoutY(70);
        highscoreLabel.setVisible(true);
        pauseButton.setLayoutX(575);
        pauseButton.setLayoutY(625);
        pauseButton.setVisible(true);
        startGameButton.setVisible(false);
        menuButton.setVisible(false);

        //Create Timeline
        timeline = new Timeline(new KeyFrame(Duration.seconds(1.5), e -> {
            Rectangle[] pipesTopBottom = createPipes();

            for (Rectangle pipe : pipesTopBottom) {
                pane.getChildren().add(pipe);
            }

            top.play();
            bottom.play();
        }));

        happyBird = createBird();
        pane.getChildren().add(happyBird);
        // A new pipe pair every 1.5 seconds until stopped.
        timeline.setCycleCount(Animation.INDEFINITE);
        timeline.play();
        System.out.println("tl: " + timeline.getStatus());

        // here is the AnimationTimer as collisionChecker
        collisionChecker = new AnimationTimer() {
            @Override
            public void handle(long timestamp) {
                if (!openEndScreen) {
                    for (Rectangle rectangle : pipesArrayList) {
                        if (rectangle != null) {
                            checkCollision(happyBird, rectangle);
                        }
                    }

                    // Removing a pipe that is already gone from pipesArrayList leaves the list
                    // unchanged.
                    for (Rectangle rectangle : pipesToRemove) {
                        pipesArrayList.remove(rectangle);
                    }
                } else {
                    if (!endScreenOpened) {
                        // The insert runs before the end screen, so the end screen shows the same
                        // halved score that was stored.
                        writeIntoDatabase();
                        generateEndScreen();
                        endScreenOpened = true;
                    }
                }
            }
        };

        collisionChecker.start();
    }

    /**
     * Determines the position of the bird relative to a pipe: counts points for passed pipes,
     * or pauses everything and switches to the endscreen on a collision
     * @param happyBird The bird of the game
     * @param pipe the pipe of the game
     */
    public void checkCollision(Rectangle happyBird, Rectangle pipe) {
        // The game ends when the offset from the starting y of 325 goes past ±330. For example,
        // +331 puts the bird's top at 656 and its bottom at 686; -331 puts its top at -6.
        if (happyBird.getLayoutY() > 330 || happyBird.getLayoutY() < -330) {
            for (Transition transition : transitions) {
                transition.pause();
            }

            timeline.stop();
            gameRunning = false;
            openEndScreen = true;
        }

        // Bounds in parent include each pipe's translateX and the bird's layoutY, so the moving
        // nodes are compared in pane coordinates.
        if (happyBird.getBoundsInParent().intersects(pipe.getBoundsInParent())) {
            for (Transition transition : transitions) {
                transition.pause();
            }
            timeline.stop();
            gameRunning = false;
            openEndScreen = true;
        }

        // each passed pipe pair is counted twice (top and bottom), so the points are halved
        if (happyBird.getBoundsInParent().getMaxX() > pipe.getBoundsInParent().getMaxX()) {
            collectedPoints++;
            int pointsToSet = collectedPoints / 2;
            currentScoreLabel.setText("SCORE: " + pointsToSet);
            // Example: a stored best of 4 and collectedPoints going from 9 to 10 gives 5, which
            // exceeds 4, so the label shows 5.
            if (pointsToSet > playerhighscore) {
                highscoreLabel.setText("HIGHSCORE: " + pointsToSet);
            }

            // Queuing the pipe for removal from pipesArrayList means it is scored only once.
            pipesToRemove.add(pipe);
        }
    }

    /**
     * Method which creates the screen after the "Start" button was clicked in main menu
     */
    public void startButtonClick() {
        headline.setText("START");
        nameLabel.setText("NAME");

        // Every menu button is hidden, and then only back and start game are shown again.
        for (Button button : buttons) {
            button.setVisible(false);
        }

        // The validation messages sit at the left edge, at the same heights as the two input
        // fields.
        checkNameLabel.setLayoutX(15);
        checkNameLabel.setLayoutY(290);
        checkAcronymLabel.setLayoutX(15);
        checkAcronymLabel.setLayoutY(440);
        menuButton.setVisible(true);
        startGameButton.setVisible(true);
        startGameButton.setLayoutY(520);

        for (TextField feld : inputFields) {
            feld.setVisible(true);
        }

        // Every label is shown, and those not used on this screen are hidden again below, which
        // leaves name and acronym.
        for (Label label : labels) {
            label.setVisible(true);
        }

        System.out.println(name.getLayoutY());
        System.out.println(acronym.getLayoutY());

        highscoreLabel.setVisible(false);
        currentScoreLabel.setVisible(false);

        soundLabel.setVisible(false);
        highscoreMenuLabel.setVisible(false);
        checkAcronymLabel.setVisible(false);
        checkNameLabel.setVisible(false);

        // Replaces the handler set in start, so clicking the button runs validation directly.
        startGameButton.setOnAction(event -> startGameButtonClick());
    }

    /**
     * Method to create the Settings Screen after the "Settings" button was clicked in main menu.
     * There is a slider shown (not active)
     * The backgrounds of panel can be switched by clicking on both images.
     */
    public void settingsButtonClick() {
        headline.setText("EINSTELLUNGEN");
        startButton.setVisible(false);
        highscoresButton.setVisible(false);
        settingsButton.setVisible(false);
        menuButton.setVisible(true);
        soundSlider.setVisible(true);
        soundLabel.setVisible(true);
        background1.setVisible(true);
        background2.setVisible(true);

        // Both handlers are rebound on every visit, and each replaces the earlier one. They swap
        // only the background of the main pane.
        background1.setOnAction(event -> {
            String img = "file:src/main/resources/com/example/happy_bird/pics/Background0.png";
            Background background = new Background(formatingClass.backgroundFormating(img));
            pane.setBackground(background);
        });

        background2.setOnAction(event -> {
            String img = "file:src/main/resources/com/example/happy_bird/pics/Background1.png";
            Background background = new Background(formatingClass.backgroundFormating(img));
            pane.setBackground(background);
        });
    }

    // Method to create Setting screens sound slider
    public void settingsButtonPauseClick() {
        // Reuses the pause pane: the pause buttons are hidden and the slider is shown. The back
        // handler below restores the buttons and hides the slider again.
        pauseMenuLabel.setText("EINSTELLUNGEN");

        for (Button button : pauseButtons) {
            button.setVisible(false);
        }

        backButtonPause.setVisible(true);
        backButtonPause.setLayoutY(300);
        soundSliderPause.setPrefSize(200, 5);
        soundSliderPause.setLayoutX(100);
        soundSliderPause.setLayoutY(150);
        soundSliderPause.setVisible(true);
        soundLabelPause.setVisible(true);

        backButtonPause.setOnAction(event -> {
            pauseMenuLabel.setText("PAUSE");

            for (Button button : pauseButtons) {
                button.setVisible(true);
            }

            backButtonPause.setVisible(false);
            soundSliderPause.setVisible(false);
            soundLabelPause.setVisible(false);
        });
    }

    // Method to generate the Highscore layout in manu
    public void highscoresButtonClick() {
        headline.setText("HIGHSCORES");

        highscoreMenuLabel.setLayoutX(275);
        highscoreMenuLabel.setLayoutY(225);
        highscoreMenuLabel.setPrefHeight(300.0);
        // setPrefSize overrides the height set on the line before, so the label ends up 250 by
        // 250.
        highscoreMenuLabel.setPrefSize(250, 250);
        highscoreMenuLabel.setVisible(true);

        // Fetched fresh on each visit, so newly saved scores appear in the list.
        String bestFiveHighscores = calculateHighscores();
        System.out.println(bestFiveHighscores);
        highscoreMenuLabel.setText(bestFiveHighscores);
        startButton.setVisible(false);
        highscoresButton.setVisible(false);
        settingsButton.setVisible(false);
        menuButton.setVisible(true);
    }

    // Method to generate the iniial main manu layout after clicking "BACK"
    public void menuButtonClick() {
        // Shared exit from the start, settings and highscores screens. It hides every label and
        // input field, leaving only the three menu buttons and the headline.
        headline.setText("HAPPY BIRD");
        startButton.setVisible(true);
        highscoresButton.setVisible(true);
        settingsButton.setVisible(true);
        menuButton.setVisible(false);
        startGameButton.setVisible(false);
        highscoreMenuLabel.setVisible(false);

        background1.setVisible(false);
        background2.setVisible(false);
        soundSlider.setVisible(false);

        for (TextField feld : inputFields) {
            feld.setVisible(false);
        }

        for (Label label : labels) {
            label.setVisible(false);
        }
    }

    // Registers W to move the bird up and S to move it down
    public void keyPressed(KeyEvent e) {
        // Replaces whatever key handler the scene has with one that handles only W and S.
        scene.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.W) {
                moveBirdUp();
            }
            if (event.getCode() == KeyCode.S) {
                moveBirdDown();
            }
        });
    }

    /**
     * Method to generate the layout when "START GAME is clicked in main menu.
     * KeyEvent always called when pressing W to move the bird up, S to move bird down
     * Adjust the logik for clicking the pauseButton
     */
    public void startGameButtonClick() {
        // Both checks must return 0. The game screen is built first, and then the pause and key
        // handlers that depend on it are bound.
        if (correctName() == 0 && correctAcronym() == 0) {
            generateGameScreen();

            System.out.println(gameRunning);

            pauseButton.setDefaultButton(false);
            pauseButton.setOnAction(event -> {
                // Ignored while the menu is showing. Otherwise it calls pauseButtonClick and then
                // flips gameRunning.
                if (!menuScreenRunning) {
                    pauseButtonClick(gameRunning);
                    gameRunning = !gameRunning;
                }
            });

            // Each game, and each restart, puts the bird back at its starting height.
            birdPositionMovedBy = 0;

            // Replaces the scene's previous key handler, so a restart does not stack handlers.
            scene.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.W) {
                    moveBirdUp();
                }
                if (event.getCode() == KeyCode.S) {
                    moveBirdDown();
                }

                // This handler stays on the scene after returning to the menu. menuScreenRunning
                // is set by generateMenueScreen and cleared by generateGameScreen, and it keeps
                // Escape from toggling pause there. openEndScreen does the same once the game is
                // over.
                if (event.getCode() == KeyCode.ESCAPE && !menuScreenRunning && !openEndScreen) {
                    pauseButtonClick(gameRunning);
                    gameRunning = !gameRunning;
                }
            });
        } else {
            // Both messages are hidden first, so a field that has become valid loses its old
            // message.
            checkNameLabel.setVisible(false);
            checkAcronymLabel.setVisible(false);

            // Each comparison calls correctName again and repeats its console output. Codes 1, 2
            // and 3 map to bad characters, a lowercase first letter and an empty name.
            if (correctName() == 1) {
                checkNameLabel.setText("nicht erlaubte Zeichen!");
                checkNameLabel.setVisible(true);
            } else if (correctName() == 2) {
                checkNameLabel.setText("1. Buchstabe muss groß!");
                checkNameLabel.setVisible(true);
            } else if (correctName() == 3) {
                checkNameLabel.setText("Name nicht leer!");
                checkNameLabel.setVisible(true);
            }

            // Acronym codes 1 and 2 map to bad characters and a length outside 3 to 10.
            if (correctAcronym() == 1) {
                checkAcronymLabel.setText("nicht erlaubte Zeichen!");
                checkAcronymLabel.setVisible(true);
            } else if (correctAcronym() == 2) {
                checkAcronymLabel.setText("Länge 3-10 Zeichen!");
                checkAcronymLabel.setVisible(true);
            }
        }
    }

    // Methode to switch from pause menu to game to continue playing.
    public void continueButtonClick() {
        // Clearing and removing the pause pane lets the next pause add the same buttons again;
        // JavaFX rejects a node added twice to the same parent.
        pauseButton.setVisible(true);
        pause.setVisible(false);
        pause.getChildren().clear();
        pane.getChildren().remove(pause);

        for (Transition transition : transitions) {
            transition.play();
            System.out.println(transition.toString());
        }

        timeline.play();
        // With gameRunning false, the next pause press calls pauseButtonClick(false) and shows the
        // menu again.
        gameRunning = false;
    }

    // click menu button in PAUSE screen
    private void menuButtonPauseClick() {
        // Tears down the running game. Clearing pane drops the bird, the pipes and the pause pane,
        // and the caller then rebuilds the menu with generateMenueScreen.
        pause.getChildren().clear();
        pipesArrayList.clear();
        transitions.clear();
        collisionChecker.stop();
        collectedPoints = 0;
        currentScoreLabel.setText("SCORE: " + collectedPoints);
        // set screen back to main panel
        pane.getChildren().clear();
        gameRunning = false;
    }

    /**
     * Shows the PAUSE menu and stops all actions on screen if gameRuns is false,
     * otherwise hides the PAUSE menu and resumes the game.
     */
    public void pauseButtonClick(Boolean gameRuns) {
        // Trace: a pause press passes false, so the menu opens; the method sets gameRunning to
        // false and the caller flips it to true. The next press passes true, so the game resumes,
        // and the caller flips gameRunning back to false.
        formatingClass.pauseScreenFormating(pause, pauseMenuLabel, soundLabelPause);

        if (!gameRuns) {
            pauseButton.setVisible(false);
            pause.setVisible(true);

            // Buttons formation
            int yPosition = 100;

            // Each button is added to the pause pane. The teardown on resume makes sure none is
            // still there.
            for (Button button : pauseButtons) {
                button.setLayoutX(100);
                button.setLayoutY(yPosition);
                yPosition += 100;
                pause.getChildren().add(button);
                button.setVisible(true);
            }

            backButtonPause.setVisible(false);
            // The slider and its label are added hidden, ready for the pause settings view.
            pause.getChildren().add(pauseMenuLabel);
            soundSliderPause.setVisible(false);
            pause.getChildren().add(soundSliderPause);
            soundLabelPause.setVisible(false);
            pause.getChildren().add(soundLabelPause);
            // Added last, so the pause pane sits above the game nodes in the same pane.
            pane.getChildren().add(pause);

            continueButton.setOnAction(event -> continueButtonClick());

            // Tears the game down first, then rebuilds the menu on the cleared pane.
            menuButtonPause.setOnAction(event -> {
                menuButtonPauseClick();
                generateMenueScreen();
            });

            settingsButtonPause.setOnAction(event -> settingsButtonPauseClick());

            for (Transition transition : transitions) {
                transition.pause();
                System.out.println(transition.toString());
            }

            // stop resets the cycle, so after resuming, the next pair arrives a full 1.5 seconds
            // later.
            timeline.stop();
            gameRunning = false;
            timeline.pause();
        } else {
            // Resume path: the same teardown as continueButtonClick, then every pipe and the
            // spawner start again.
            pauseButton.setVisible(true);
            pause.setVisible(false);
            pause.getChildren().clear();
            pane.getChildren().remove(pause);

            for (Transition transition : transitions) {
                transition.play();
            }


            timeline.play();

        }


    }

    // Method to query the database and print into terminal
    public void dataQuery() {
        // Uses the shared statement on the datenbank field. Any exception prints one line, and the
        // menu still builds.
        String dataquery = "SELECT * FROM happybirddb;";

        try (ResultSet rs = datenbank.st.executeQuery(dataquery)) {
            while (rs.next()) {
                System.out.println(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
            }
        } catch (Exception e) {
            System.out.println("Falsche Abfrage");
        }
    }

    // Method retrieving the highscore of current player from the database
    public int getPlayerHighscore() {
        // MAX over no matching rows yields SQL NULL, which getInt reads as 0. A failed query also
        // leaves 0.
        int playerhighscore = 0;
        String playeracronym = acronym.getText();
        String sql = "SELECT MAX(punkte) FROM happybirddb WHERE kuerzel = ?;";
        System.out.println(sql);

        try (PreparedStatement ps = datenbank.con.prepareStatement(sql)) {
            ps.setString(1, playeracronym);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    playerhighscore = rs.getInt(1);
                }
            }
        } catch (Exception e) {
            System.out.println("Falsche Abfrage");
        }

        return playerhighscore;
    }

    // Method to query the database and store five entries into String for Label usage
    public String calculateHighscores() {
        // A header line, then one line per row with column 4 and column 3 separated by a tab.
        // LIMIT 5 caps it at five rows, and if the query fails only the header is returned.
        String bestFiveHighscores = "PLAYER\t\tSCORE\n\n";
        String sql = "SELECT * FROM happybirddb ORDER BY punkte DESC LIMIT 5;";

        try (ResultSet rs = datenbank.st.executeQuery(sql)) {
            while (rs.next()) {
                bestFiveHighscores += (rs.getString(4) + "\t" + rs.getString(3) + "\n");
            }
        } catch (Exception e) {
            System.out.println("Falsche Abfrage");
        }

        return bestFiveHighscores;
    }

    /**
     * Method to query the database and store the five best entries of the current player
     * of the entire database into String for Label usage
     */
    public String calculatePersonalHighscores() {
        // Same layout as calculateHighscores, limited to rows whose kuerzel matches the acronym
        // field through a bound parameter.
        String bestFiveHighscores = "PLAYER\t\tSCORE\n\n";
        String currentPlayer = acronym.getText();
        String sql = "SELECT * FROM happybirddb WHERE kuerzel = ? ORDER BY punkte DESC LIMIT 5;";
        System.out.println(sql);

        try (PreparedStatement ps = datenbank.con.prepareStatement(sql)) {
            ps.setString(1, currentPlayer);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    bestFiveHighscores += (rs.getString(4) + "\t" + rs.getString(3) + "\n");
                }
            }
        } catch (Exception e) {
            System.out.println("Falsche Abfrage");
        }
        return bestFiveHighscores;
    }

    // Method to write data through SQL into database
    public void writeIntoDatabase() {
        String playername = name.getText();
        String playeracronym = acronym.getText();
        String sql = "INSERT INTO happybirddb (name, kuerzel, punkte) VALUES (?, ?, ?);";

        try (PreparedStatement ps = datenbank.con.prepareStatement(sql)) {
            ps.setString(1, playername);
            ps.setString(2, playeracronym);
            // Stores the halved score. Example: collectedPoints 7 stores 3. A failure is printed,
            // and the end screen is still shown.
            ps.setInt(3, collectedPoints / 2);
            System.out.println(ps);
            ps.execute();
        } catch (Exception e) {
            System.out.println("Insert fehlschlagen");
        }
    }

    // Method for validation of name through test input
    public int correctName() {
        // Returns 0 when valid, 1 for characters outside letters, umlauts, ß and space, 2 when the
        // first character is not uppercase, and 3 when empty. Examples: "Ann3" gives 1, "anna" and
        // " Anna" give 2, "" gives 3.
        int error = 0;
        String nametext = name.getText();

        if (!nametext.matches("[a-zA-ZÄÖÜäöüß ]*")) {
            System.out.println("Fehler Schreibweise Name - nicht erlaubte Zeichen");
            error = 1;
        } else if (nametext.length() > 0) {
            char ch = nametext.charAt(0);
            if (Character.isUpperCase(ch)) {
                error = 0;
            } else {
                System.out.println("Fehler Schreibweise Name - 1. Buchstabe muss großgeschrieben werden");
                error = 2;
            }
        } else {
            System.out.println("Name darf nicht leer sein");
            error = 3;
        }

        return error;
    }

    // Method for validation of the acronym through illegal characters and length
    public int correctAcronym() {
        // Returns 0 when valid, 1 for anything but ASCII letters and digits, and 2 for a length
        // outside 3 to 10. Examples: "Jö" gives 1, "ab" gives 2, and "" passes the pattern but
        // gives 2 by length.
        int error = 0;
        String acronymtext = acronym.getText();
        System.out.println(acronymtext.length());
        System.out.println(acronymtext);

        if (!acronymtext.matches("[A-Za-z0-9]*")) {
            System.out.println("Fehler Schreibweise Kürzel - nur Buchstaben und Zahlen erlaubt");
            error = 1;
        } else if (acronymtext.length() < 3 || acronymtext.length() > 10) {
            System.out.println("Fehler Länge Kürzel (3-10 Zeichen)");
            error = 2;
        }

        return error;
    }

    /**
     * Method for players death: shows the endscreen pane with the score
     * and the buttons to go back to the menu, restart or show the personal scores
     */
    public void generateEndScreen() {
        // Hides the in-game labels and the pause button, then fills endScreen. Restart and the
        // menu path clear endScreen, so re-adding these nodes is allowed.
        formatingClass.endScreenFormating(endScreen, endScreenHeadline, currentScoreEndscreenLabel);
        nameLabel.setVisible(false);
        highscoreLabel.setVisible(false);
        pauseButton.setVisible(false);
        currentScoreLabel.setVisible(false);
        endScreen.getChildren().add(endScreenHeadline);
        endScreenHeadline.setVisible(true);
        endScreen.getChildren().add(currentScoreEndscreenLabel);
        // The same halving as the in-game score.
        currentScoreEndscreenLabel.setText("YOUR SCORE: " + collectedPoints / 2);
        currentScoreEndscreenLabel.setVisible(true);

        int yPosition = 200;

        for (Button button : endscreenButtons) {
            button.setLayoutX(100);
            button.setLayoutY(yPosition);
            yPosition += 100;
            endScreen.getChildren().add(button);
            button.setVisible(true);
        }

        pane.getChildren().add(endScreen);

        // The back button stays hidden until the personal scores view shows it.
        backEndscreenButton.setVisible(false);
        backMenuButton.setOnAction(event -> backMenuButtonClick());
        personalHighscoresButton.setOnAction(event -> personalHighscoresButtonClick());
        restartGameButton.setOnAction(event -> restartGameButtonClick());
    }

    // Method for restarting game after clicking "RESTART" Button
    private void restartGameButtonClick() {
        // The bird and both sets of pipes are removed from the pane before startGameButtonClick
        // builds a new game.
        pane.getChildren().remove(endScreen);
        pane.getChildren().remove(happyBird);

        for (Rectangle pipe : pipesArrayList) {
            pane.getChildren().remove(pipe);
        }

        // Passed pipes have left pipesArrayList but may still be on the pane.
        pane.getChildren().removeAll(pipesToRemove);
        pipesToRemove.clear();
        pipesArrayList.clear();
        transitions.clear();
        // Stops the old timer, since startGameButtonClick creates and starts a new one.
        collisionChecker.stop();
        collectedPoints = 0;
        currentScoreLabel.setText("SCORE: " + collectedPoints);
        endScreenOpened = false;
        openEndScreen = false;
        endScreen.getChildren().clear();
        // Revalidates whatever is still in the name and acronym fields, then builds a fresh game
        // screen and fresh handlers.
        startGameButtonClick();
    }

    // Method for generate Personal highscores Labels
    private void personalHighscoresButtonClick() {
        System.out.println("Highscore-Button");

        for (Button button : endscreenButtons) {
            button.setVisible(false);
        }

        backEndscreenButton.setLayoutY(425);
        backEndscreenButton.setVisible(true);
        endScreenHeadline.setText("YOUR SCORES");
        currentScoreEndscreenLabel.setVisible(false);
        highscoreMenuLabel.setLayoutX(75);
        highscoreMenuLabel.setLayoutY(100);
        highscoreMenuLabel.setPrefSize(250, 300);
        // Adding the label to endScreen takes it out of its previous parent, since a JavaFX node
        // has only one parent.
        endScreen.getChildren().add(highscoreMenuLabel);
        highscoreMenuLabel.setVisible(true);
        String personalBestScores = calculatePersonalHighscores();
        highscoreMenuLabel.setText(personalBestScores);

        // Restores the game-over view and takes the label back out of endScreen.
        backEndscreenButton.setOnAction(event -> {
            endScreenHeadline.setText("GAME OVER");

            for (Button button : endscreenButtons) {
                button.setVisible(true);
            }

            currentScoreEndscreenLabel.setVisible(true);
            highscoreMenuLabel.setVisible(false);
            backEndscreenButton.setVisible(false);
            endScreen.getChildren().remove(highscoreMenuLabel);
        });

    }

    // Method for generating the standard main manu screen after clicking "BACK"
    private void backMenuButtonClick() {
        pane.getChildren().remove(endScreen);
        // Clearing pane removes every node at once, including the end screen, the bird and the
        // pipes.
        pane.getChildren().clear();

        for (Rectangle pipe : pipesArrayList) {
            pane.getChildren().remove(pipe);
        }

        pipesArrayList.clear();
        transitions.clear();
        collisionChecker.stop();
        collectedPoints = 0;
        currentScoreLabel.setText("SCORE: " + collectedPoints);
        // Resetting both flags lets the next game's timer check collisions again.
        endScreenOpened = false;
        openEndScreen = false;
        endScreen.getChildren().clear();
        generateMenueScreen();
    }

    // move bird up
    private void moveBirdUp() {
        // Velocity becomes -4.5 + 0.25 = -4.25, and (int)(0 - 4.25) = -4, so each W press moves
        // the bird up about 4 pixels.
        velocity = -4.5f;
        float pos = velocity += gravity;
        birdPositionMovedBy += pos;
        happyBird.setLayoutY(birdPositionMovedBy);
    }

    // move bird down
    private void moveBirdDown() {
        // Velocity keeps falling by 0.25 on each press, so downward steps grow. After a W press,
        // velocity goes from -4.25 to -4.5, and the offset goes from -4 to (int)0.5 = 0. From a
        // velocity of 0, the first three presses truncate to no movement.
        float pos = velocity -= gravity;
        birdPositionMovedBy -= pos;
        happyBird.setLayoutY(birdPositionMovedBy);

    }


}
