/*
 * Builds a noughts-and-crosses card inside factory.container and keeps the game in marks, a
 * nine-slot row-major array where null means an empty square. The constructor creates one Button
 * per square, wires each to DeferredAction2 with its index and wires the new-round button to
 * MoveTask, then calls refresh. refresh is the single place that turns marks, computerTurn and the
 * HubPanels.findWinner result into button text, colors, enabled state and the status line. Code
 * that changes marks or computerTurn must therefore call refresh afterwards.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TicTacToeBoard {
    public final HubPanels factory;
    public final String[] marks;
    public final Button[] buttons;
    /**
     * generation is copied once from the factory at construction and is never updated here.
     */
    public final int generation;
    public final TextView statusView;
    public boolean computerTurn;

    public TicTacToeBoard(HubPanels factory) {
        this.factory = factory;
        marks = new String[9];
        buttons = new Button[9];
        generation = factory.generation;

        LinearLayout card = factory.addCard(factory.container);
        card.setPadding(factory.dp(16), factory.dp(16), factory.dp(16), factory.dp(16));
        factory.addTitle(card, "XO");
        TextView intro = factory.createText(factory.localize(
                "أنت X والكمبيوتر O. اجمع ثلاثة رموز في صف.",
                "You are X and the computer is O. Get three in a row.",
                "Vous êtes X, l’ordinateur O. Alignez trois symboles."),
                12, factory.mutedColor);
        card.addView(intro);

        statusView = factory.createText("", 12, factory.textColor);
        statusView.setTypeface(factory.typeface, Typeface.BOLD);
        // A polite live region makes accessibility services announce each new status text.
        statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        card.addView(statusView);

        ViewGroup board = HubPanels.createSection(factory, 330);
        for (int row = 0; row < 3; row++) {
            LinearLayout rowView = factory.createRow();
            // The grid is forced left-to-right so each square index keeps the same place on screen
            // in right-to-left layouts.
            rowView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            for (int column = 0; column < 3; column++) {
                // Row-major index: row 2, column 1 gives 7.
                int index = row * 3 + column;
                Button cell = HubPanels.createTextAction(factory, "", new DeferredAction2(this, index, 3), 42);
                cell.setTag("xo-" + index);
                // Zero width with weight 1 splits each row evenly across its three squares.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1);
                if (column > 0) params.leftMargin = factory.dp(9);
                rowView.addView(cell, params);
                buttons[index] = cell;
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            if (row > 0) rowParams.topMargin = factory.dp(9);
            board.addView(rowView, rowParams);
        }
        card.addView(board);

        factory.addButton(card, factory.localize("جولة جديدة", "New round", "Nouvelle partie"),
                new MoveTask(this, 0), true);
        refresh();
    }

    public final void refresh() {
        String winner = HubPanels.findWinner(marks);
        for (int index = 0; index < marks.length; index++) {
            buttons[index].setText(marks[index] == null ? "" : marks[index]);
            // O squares get one color, while X and empty squares share the other.
            buttons[index].setTextColor("O".equals(marks[index]) ? 0xFFB97F22 : 0xFF07888C);
            // A square is clickable only when it is empty, it is not the computer's turn and no
            // result has been reached.
            buttons[index].setEnabled(marks[index] == null && !computerTurn && winner == null);
            buttons[index].setContentDescription(factory.localize("خانة ", "Square ", "Case ")
                    + (index + 1) + (marks[index] == null ? "" : " · " + marks[index]));
        }
        String status;
        // Any findWinner result other than null, draw or X is treated as a computer win.
        if (winner == null)
            status = computerTurn
                    ? factory.localize("الكمبيوتر يفكر…", "The computer is thinking…", "L’ordinateur réfléchit…")
                    : factory.localize("دورك — اختر خانة", "Your turn — choose a square",
                    "À vous — choisissez une case");
        else if (winner.equals("draw"))
            status = factory.localize("تعادل!", "A draw!", "Égalité !");
        else if (winner.equals("X"))
            status = factory.localize("فزت بالجولة!", "You won!", "Vous avez gagné !");
        else
            status = factory.localize("فاز الكمبيوتر بهذه الجولة",
                    "The computer won this round", "L’ordinateur a gagné cette manche");
        statusView.setText(status);
    }
}
