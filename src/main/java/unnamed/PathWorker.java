/*
 * Runs a background loop that plans a walking route for PathWalker each time it is woken, and
 * appends the route's TilePoints to PathWalker's path list. Between jobs it sets PathWalker's
 * signal to 1 and waits on PathWalker's lock. A wake while PathWalker is running sets the signal
 * to 0 and plans from the character's last recorded tile to PathWalker's start point. It asks
 * PathWalker.findPath first, and when that returns null it builds a route along a polygon from
 * WorldScreen's effectList. Signal 2 cancels: the loops check it throughout, the partial result is
 * dropped and the next pass starts without waiting.
 */
package unnamed;

import dnd.Char;
import dnd.Utlis;

import java.util.Vector;

/**
 * run never returns, so this is meant for its own thread, where it blocks in wait between jobs.
 */
class PathWorker implements Runnable {
   @Override
   public void run() {
      // Set after a cancel so the next pass replans at once instead of waiting for another notify.
      boolean skipWait = false;

      // The outer loop re-enters the inner one after any exception, which the empty catch
      // discards, so the worker keeps running.
      while(true) {
         try {
            while(true) {
               if (skipWait) {
                  skipWait = false;
               } else {
                  synchronized(PathWalker.getLock()) {
                     try {
                        // Signal 1 tells other threads the worker is idle before it blocks; wait
                        // releases the lock so a notifier can take it.
                        PathWalker.setSignal(1);
                        // The timeout is very long, so a notify on the same lock is what normally
                        // ends the wait; an interrupt is printed and the pass goes on to the
                        // running check.
                        PathWalker.getLock().wait(1000000000L);
                     } catch (Exception e) {
                        Utlis.println(e);
                     }
                  }
               }

               // A wake while PathWalker is not running does nothing, and the loop goes back to
               // waiting.
               if (PathWalker.isRunning()) {
                  // Signal 0 marks a search in progress; another thread setting it to 2 during the
                  // search cancels it.
                  PathWalker.setSignal(0);
                  Vector path = null;
                  TilePoint fromPoint = TilePoint.create(PathWalker.getLastCharX(), PathWalker.getLastCharY());
                  TilePoint toPoint = TilePoint.create(PathWalker.getStartX(), PathWalker.getStartY());
                  TilePoint adjusted;
                  // If canMoveTo rejects the start, it is replaced by the point
                  // findNearestValidPosition returns, and that point is written back to PathWalker
                  // so later passes start from it; if that call returns null the original point is
                  // kept.
                  if (!Char.gI().canMoveTo(PathWalker.getLastCharX(), PathWalker.getLastCharY()) && (adjusted = Char.gI().findNearestValidPosition(fromPoint, 10, true)) != null) {
                     PathWalker.setLastCharX(adjusted.cx);
                     PathWalker.setLastCharY(adjusted.cy);
                     fromPoint = adjusted;
                  }

                  // The goal gets the same treatment, so findPath receives the adjusted ends
                  // whenever findNearestValidPosition finds one.
                  if (!Char.gI().canMoveTo(PathWalker.getStartX(), PathWalker.getStartY())) {
                     adjusted = Char.gI().findNearestValidPosition(toPoint, 10, true);
                     if (adjusted != null) {
                        PathWalker.setStartX(adjusted.cx);
                        PathWalker.setStartY(adjusted.cy);
                        toPoint = adjusted;
                     }
                  }

                  if ((path = PathWalker.findPath(fromPoint, toPoint)) == null) {
                     // No direct path: route along the first polygon whose points both ends can reach
                     int fromIndex = 0;
                     int toIndex = 0;

                     // Polygons are tried in effectList order, and the first one with a near point
                     // for both ends ends the search.
                     for(int polygonIndex = 0; polygonIndex < WorldScreen.getInstance().effectList.size() && PathWalker.getSignal() != 2; ++polygonIndex) {
                        TilePoint nearestFrom = null;
                        TilePoint nearestTo = null;

                        // Each step looks at the segment from points[pointIndex] to
                        // points[pointIndex + 1], so the last point is seen only as a segment end.
                        for(int pointIndex = 0; pointIndex < ((Polygon)WorldScreen.getInstance().effectList.get(polygonIndex)).points.length - 1 && PathWalker.getSignal() != 2; ++pointIndex) {
                           TilePoint segmentStart = ((Polygon)WorldScreen.getInstance().effectList.get(polygonIndex)).points[pointIndex];
                           TilePoint segmentEnd = ((Polygon)WorldScreen.getInstance().effectList.get(polygonIndex)).points[pointIndex + 1];
                           // For each end, three candidates per segment are weighed: the
                           // projection onto the segment line when not null, and the two segment
                           // endpoints; each is kept only if hasEdge reports false between the end
                           // and it and Utlis.getRange2 puts it closer than the current best.
                           TilePoint projectedFrom = Utlis.projectPointOnLine(fromPoint, segmentStart, segmentEnd);
                           if (PathWalker.getSignal() == 2) {
                              break;
                           }

                           if (projectedFrom != null && !WorldScreen.getInstance().hasEdge(fromPoint, projectedFrom)) {
                              if (nearestFrom != null) {
                                 int nearestRange = Utlis.getRange2(fromPoint.cx, fromPoint.cy, nearestFrom.cx, nearestFrom.cy);
                                 // The strict less-than keeps the earlier candidate on ties, so an
                                 // equally near point on a later segment does not move fromIndex.
                                 if (Utlis.getRange2(fromPoint.cx, fromPoint.cy, projectedFrom.cx, projectedFrom.cy) < nearestRange) {
                                    nearestFrom = projectedFrom;
                                    fromIndex = pointIndex;
                                 }
                              } else {
                                 nearestFrom = projectedFrom;
                                 fromIndex = pointIndex;
                              }
                           }

                           if (PathWalker.getSignal() == 2) {
                              break;
                           }

                           if (segmentStart != null && !WorldScreen.getInstance().hasEdge(fromPoint, segmentStart)) {
                              if (nearestFrom != null) {
                                 int nearestRange = Utlis.getRange2(fromPoint.cx, fromPoint.cy, nearestFrom.cx, nearestFrom.cy);
                                 if (Utlis.getRange2(fromPoint.cx, fromPoint.cy, segmentStart.cx, segmentStart.cy) < nearestRange) {
                                    nearestFrom = segmentStart;
                                    fromIndex = pointIndex;
                                 }
                              } else {
                                 nearestFrom = segmentStart;
                                 fromIndex = pointIndex;
                              }
                           }

                           if (PathWalker.getSignal() == 2) {
                              break;
                           }

                           // A segment end is credited to the segment's index, so choosing
                           // points[pointIndex + 1] still sets fromIndex to pointIndex.
                           if (segmentEnd != null && !WorldScreen.getInstance().hasEdge(fromPoint, segmentEnd)) {
                              if (nearestFrom != null) {
                                 int nearestRange = Utlis.getRange2(fromPoint.cx, fromPoint.cy, nearestFrom.cx, nearestFrom.cy);
                                 if (Utlis.getRange2(fromPoint.cx, fromPoint.cy, segmentEnd.cx, segmentEnd.cy) < nearestRange) {
                                    nearestFrom = segmentEnd;
                                    fromIndex = pointIndex;
                                 }
                              } else {
                                 nearestFrom = segmentEnd;
                                 fromIndex = pointIndex;
                              }
                           }

                           if (PathWalker.getSignal() == 2) {
                              break;
                           }

                           TilePoint projectedTo;
                           // The same three checks repeat for toPoint, filling nearestTo and
                           // toIndex.
                           if ((projectedTo = Utlis.projectPointOnLine(toPoint, segmentStart, segmentEnd)) != null && !WorldScreen.getInstance().hasEdge(toPoint, projectedTo)) {
                              if (nearestTo != null) {
                                 int nearestRange = Utlis.getRange2(toPoint.cx, toPoint.cy, nearestTo.cx, nearestTo.cy);
                                 if (Utlis.getRange2(toPoint.cx, toPoint.cy, projectedTo.cx, projectedTo.cy) < nearestRange) {
                                    nearestTo = projectedTo;
                                    toIndex = pointIndex;
                                 }
                              } else {
                                 nearestTo = projectedTo;
                                 toIndex = pointIndex;
                              }
                           }

                           if (PathWalker.getSignal() == 2) {
                              break;
                           }

                           if (segmentStart != null && !WorldScreen.getInstance().hasEdge(toPoint, segmentStart)) {
                              if (nearestTo != null) {
                                 int nearestRange = Utlis.getRange2(toPoint.cx, toPoint.cy, nearestTo.cx, nearestTo.cy);
                                 if (Utlis.getRange2(toPoint.cx, toPoint.cy, segmentStart.cx, segmentStart.cy) < nearestRange) {
                                    nearestTo = segmentStart;
                                    toIndex = pointIndex;
                                 }
                              } else {
                                 nearestTo = segmentStart;
                                 toIndex = pointIndex;
                              }
                           }

                           if (PathWalker.getSignal() == 2) {
                              break;
                           }

                           if (segmentEnd != null && !WorldScreen.getInstance().hasEdge(toPoint, segmentEnd)) {
                              if (nearestTo != null) {
                                 int nearestRange = Utlis.getRange2(toPoint.cx, toPoint.cy, nearestTo.cx, nearestTo.cy);
                                 if (Utlis.getRange2(toPoint.cx, toPoint.cy, segmentEnd.cx, segmentEnd.cy) < nearestRange) {
                                    nearestTo = segmentEnd;
                                    toIndex = pointIndex;
                                 }
                              } else {
                                 nearestTo = segmentEnd;
                                 toIndex = pointIndex;
                              }
                           }
                        }

                        // A cancel stops the search here; skipWait makes the next pass replan at
                        // once, and the check after the loop drops any path.
                        if (PathWalker.getSignal() == 2) {
                           skipWait = true;
                        } else if (nearestFrom != null && nearestTo != null) {
                           (path = new Vector()).addElement(fromPoint);
                           path.addElement(nearestFrom);
                           // Going forward, the first vertex after a point on segment fromIndex is
                           // fromIndex + 1, and the walk ends at toIndex, the start of toPoint's
                           // segment; going back it starts at fromIndex and stops at toIndex + 1.
                           // Example: fromIndex 1 and toIndex 4 add points 2, 3, 4; fromIndex 4
                           // and toIndex 1 add 4, 3, 2; equal indices add no vertices.
                           if (fromIndex < toIndex) {
                              for(int i = fromIndex + 1; i <= toIndex && PathWalker.getSignal() != 2; ++i) {
                                 path.addElement(((Polygon)WorldScreen.getInstance().effectList.get(polygonIndex)).points[i]);
                              }
                           } else {
                              for(int i = fromIndex; i > toIndex && PathWalker.getSignal() != 2; --i) {
                                 path.addElement(((Polygon)WorldScreen.getInstance().effectList.get(polygonIndex)).points[i]);
                              }
                           }

                           path.addElement(nearestTo);
                           path.addElement(toPoint);
                           // Leaves the polygon loop with the first usable route.
                           break;
                        }
                     }
                  }

                  // A cancel that arrived during any search drops its result and replans at once.
                  if (PathWalker.getSignal() == 2) {
                     path = null;
                     skipWait = true;
                  }

                  if (path != null) {
                     // Points are appended, so anything already in the path list stays ahead of
                     // the new route.
                     PathWalker.getPathList().addAll(path);
                  }

                  // If running was switched off during the search, the whole list is cleared,
                  // including the points just added.
                  if (!PathWalker.isRunning()) {
                     PathWalker.getPathList().clear();
                  }
               }
            }
         } catch (Exception e) {
         }
      }
   }
}
