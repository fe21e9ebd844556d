/*
 * A tap on one square or card of the hub's mini games; index is the square or card position and
 * mode says which game target is. Mode 2 turns a MemoryGame card face up; once two are up the move
 * is counted, the board is repainted with both showing, and a DeferredSetRunnable settles the pair
 * shortly after. Any other mode marks an X on a TicTacToeBoard square and, unless the round is
 * over, hands the turn to the computer, whose MoveTask runs shortly after.
 */
package app.ui;

public final class DeferredAction2 implements Runnable {
    public final int mode;
    public final Object target;
    public final int index;

    public DeferredAction2(Object target, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 2: {
                MemoryGame game = (MemoryGame) target;
                // updateBoard enables only unmatched face-down cards while fewer than two are up,
                // so a tap always turns up a new card.
                game.revealed.add(index);
                if (game.revealed.size() < 2) {
                    game.updateBoard();
                    break;
                }
                game.moves++;
                int first = (Integer) game.revealed.get(0);
                int second = (Integer) game.revealed.get(1);
                boolean pair = game.deck.get(first).equals(game.deck.get(second));
                game.updateBoard();
                // Both cards stay visible until the runnable marks a pair as matched or turns
                // the cards back.
                game.status.postDelayed(new DeferredSetRunnable(game, pair, first, second), 700);
                break;
            }
            default: {
                TicTacToeBoard board = (TicTacToeBoard) target;
                // refresh enables only empty squares on the player's turn before any result.
                board.marks[index] = "X";
                if (HubPanels.findWinner(board.marks) == null) {
                    board.computerTurn = true;
                    board.refresh();
                    board.statusView.postDelayed(new MoveTask(board, 1), 500);
                } else {
                    board.refresh();
                }
                break;
            }
        }
    }
}
