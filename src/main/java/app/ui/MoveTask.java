/*
 * Runnable for the tic-tac-toe board. Mode 0 opens a new xo game through the board's factory;
 * other modes play the computer's O move, chosen by minimax over the board's marks.
 */
package app.ui;

public final class MoveTask implements Runnable {
    public final int mode;
    public final TicTacToeBoard state;

    public MoveTask(TicTacToeBoard state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.state.factory.openGame("xo");
                return;
            default:
                TicTacToeBoard board = this.state;
                String[] marks = board.marks;
                int bestCell = -1;
                // Acts only while the board's accent still equals the factory's generation. When
                // they differ, marks, computerTurn and the display are left untouched.
                if (board.generation == board.factory.generation) {
                    if (HubPanels.findWinner(marks) == null) {
                        // Searching on a clone keeps the shown board unchanged while each cell is
                        // tried and undone.
                        String[] trial = marks.clone();
                        int bestScore = -100;
                        for(int order = 0; order < 9; ++order) {
                            int cell = HubPanels.moveOrder[order];
                            if (trial[cell] == null) {
                                trial[cell] = "O";
                                int score = HubPanels.minimax(trial, false, 0, -100, 100);
                                trial[cell] = null;
                                // The strict comparison keeps the earliest cell in moveOrder among
                                // equal scores. When a winner already exists, or no cell is empty,
                                // bestCell stays -1 and no mark is placed.
                                if (score > bestScore) {
                                    bestCell = cell;
                                    bestScore = score;
                                }
                            }
                        }
                    }

                    if (bestCell >= 0) {
                        marks[bestCell] = "O";
                    }

                    // Cleared and refreshed even when no move was made.
                    board.computerTurn = false;
                    board.refresh();
                }

        }
    }
}
