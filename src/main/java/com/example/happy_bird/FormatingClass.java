/*
 * Applies fixed sizes, positions and inline CSS to JavaFX controls and panes, and the array and
 * slider methods also add each control to the given pane. Buttons and headlines stay visible,
 * while labels, text fields and the slider are added hidden, so the caller must make them visible
 * later. The pause and end screen methods only size and style the given nodes and add nothing to
 * any pane. backgroundButtonsFormating uses backgroundFormating to give each button an image
 * chosen by its array index.
 */
package com.example.happy_bird;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Pane;
import javafx.scene.text.TextAlignment;

public class FormatingClass {
    /**
     * Only size and style are set here; layout position is left to the caller, so all buttons sit
     * at the pane origin until moved.
     */
    public void buttonsFormating(Button[] buttons, Pane pane){
        for(Button button : buttons){
            button.setPrefSize(200,50);
            button.setStyle("-fx-background-color: #e86000; -fx-text-fill: #FFFFFF; -fx-font-size: 20px; -fx-border-width: 5px;-fx-border-color: #FFFFFF;-fx-font-weight: bold;-fx-border-radius: 15px;-fx-background-radius: 20px;");
            pane.getChildren().add(button);
        }
    }

    /**
     * Each label joins the pane and is then hidden, so it is already a child and only needs
     * setVisible(true) to appear.
     */
    public void labelsFormating(Label[] labels, Pane pane){
        for(Label label : labels) {
            label.setPrefSize(250,50);
            label.setStyle("-fx-background-color: #DED894; -fx-text-fill: #000000; -fx-font-size: 20px; -fx-border-width: 5px;-fx-border-color: #543847;-fx-font-weight: bold;-fx-alignment: center;-fx-background-radius: 20px;-fx-border-radius: 15px;");
            pane.getChildren().add(label);
            label.setVisible(false);
        }
    }

    /**
     * Unlike labelsFormating, headlines stay visible and use a larger 300 by 75 size and a 35px
     * font.
     */
    public void headlineFormating(Label[] labels, Pane pane){
        for(Label label : labels) {
            label.setPrefSize(300,75);
            label.setTextAlignment(TextAlignment.CENTER);
            label.setStyle("-fx-background-color: #DED894; -fx-text-fill: #000000; -fx-font-size: 35px; -fx-border-width: 5px;-fx-border-color: #543847;-fx-font-weight: bold;-fx-alignment: center;-fx-background-radius: 20px;-fx-border-radius: 15px;");
            pane.getChildren().add(label);
        }
    }
    /**
     * Text fields follow the same add-then-hide pattern as labelsFormating.
     */
    public void textfieldsFormating(TextField[] textfields, Pane pane){
        for(TextField field : textfields) {
            field.setPrefSize(250,50);
            field.setStyle("-fx-font-size: 20px;-fx-font-weight: bold;");
            pane.getChildren().add(field);
            field.setVisible(false);
        }
    }

    public void soundSliderFormating(Slider slider, Pane pane){
        // The slider is placed at absolute pane coordinates (300, 295) rather than by the caller.
        slider.setPrefSize(200,5);
        slider.setLayoutX(300);
        slider.setLayoutY(295);

        pane.getChildren().add(slider);
        slider.setVisible(false);
    }


    /**
     * Child coordinates are relative to the pause pane, so the 300-wide menu label at x 50 is
     * centred in the 400-wide pane (50 + 300 + 50). None of these nodes is added to pause, so the
     * caller must do that.
     */
    public void pauseScreenFormating(Pane pause, Label pauseMenuLabel, Label soundLabelPause){
        pause.setPrefSize(400,400);
        pause.setLayoutX(200);
        pause.setLayoutY(150);
        pause.setStyle("-fx-background-color: #DED894; -fx-border-width: 5px;-fx-border-color: #543847;-fx-border-radius: 15px;-fx-background-radius: 20px;");

        pauseMenuLabel.setPrefSize(300,50);
        pauseMenuLabel.setLayoutX(50);
        pauseMenuLabel.setLayoutY(10);
        pauseMenuLabel.setStyle("-fx-background-color: #DED894; -fx-text-fill: #000000; -fx-font-size: 35px; -fx-font-weight: bold;-fx-alignment: center;");

        soundLabelPause.setPrefSize(100,50);
        soundLabelPause.setLayoutX(150);
        soundLabelPause.setLayoutY(100);
        soundLabelPause.setStyle("-fx-background-color: #DED894; -fx-text-fill: #000000; -fx-font-size: 20px; -fx-font-weight: bold;-fx-alignment: center;");
    }

    /**
     * The headline fills y 10 to 60 and the score label starts at y 100, both centred in the
     * 400-wide pane as in pauseScreenFormating.
     */
    public void endScreenFormating(Pane endScreen, Label endScreenHeadline, Label currentScoreEndscreenLabel){
        endScreen.setPrefSize(400,500);
        endScreen.setLayoutX(200);
        endScreen.setLayoutY(100);
        endScreen.setStyle("-fx-background-color: #DED894; -fx-border-width: 5px;-fx-border-color: #543847;-fx-border-radius: 15px;-fx-background-radius: 20px;");

        endScreenHeadline.setPrefSize(300,50);
        endScreenHeadline.setLayoutX(50);
        endScreenHeadline.setLayoutY(10);
        endScreenHeadline.setStyle("-fx-background-color: #DED894; -fx-text-fill: #000000; -fx-font-size: 35px; -fx-font-weight: bold;-fx-alignment: center;");

        currentScoreEndscreenLabel.setPrefSize(300,50);
        currentScoreEndscreenLabel.setLayoutX(50);
        currentScoreEndscreenLabel.setLayoutY(100);
        currentScoreEndscreenLabel.setStyle("-fx-background-color: #DED894; -fx-text-fill: #000000; -fx-font-size: 35px; -fx-font-weight: bold;-fx-alignment: center;");
    }





    public BackgroundImage backgroundFormating(String img){
        // The string is a URL. A malformed one makes the constructor throw, while a missing file
        // is reported through the image's error state instead.
        Image image = new Image(img); //zu verwendendes Bild
        BackgroundImage backgroundImage = new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.DEFAULT, BackgroundSize.DEFAULT); //allgemeine Background-Einstellungen

        return backgroundImage;
    }

    public void backgroundButtonsFormating(Button[] backgroundButtons, Pane pane){
        // x starts at 150 and advances 300 per button, so button 0 covers x 150 to 350 and button
        // 1 covers 450 to 650.
        int xPosition = 150;
        for(int i = 0; i< backgroundButtons.length; i++) {
            backgroundButtons[i].setPrefSize(200, 175);
            backgroundButtons[i].setLayoutY(400);
            backgroundButtons[i].setLayoutX(xPosition);
            xPosition += 300;
            // The file name comes from the index, so button 0 loads Background0button.png; the
            // path is relative to the working directory.
            String img = "file:src/main/resources/com/example/happy_bird/pics/Background" + i + "button.png";
            Background background = new Background(backgroundFormating(img));
            backgroundButtons[i].setBackground(background);
            // A negative inset equal to the 7px border width draws the border outside the button,
            // leaving the image uncovered.
            backgroundButtons[i].setStyle("-fx-border-width: 7px;-fx-border-insets: -7;-fx-border-color: #FFFFFF;-fx-border-radius: 15px;");
            pane.getChildren().add(backgroundButtons[i]);
        }
    }

    public void menueScreenFormating(Label[] labels, Button[] buttons){
    }

}
