package gui;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The game window, started by the client once it is connected.
 */
public class Main extends Application {

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) {
        GameController gameController = new GameController();
        // Room for the table with six players around it and the own hand below.
        Scene scene = new Scene(gameController.root, 1200, 900);
        // getResource gives null when style.css is not on the classpath, and start then throws a
        // NullPointerException.
        scene.getStylesheets().add(getClass().getResource("/gui/style.css").toExternalForm());
        stage.setTitle("Wizard");
        stage.setScene(scene);
        stage.show();
    }
}
