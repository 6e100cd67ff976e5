// Stand-in for Minecraft's ScoreAccess (intermediary class_9014): read and change one holder's score in
// one objective.
package net.minecraft;

public interface class_9014 {
    int method_55409();

    void method_55410(int score);

    void method_55411(class_2561 text);
}
