-- Schema of the fat database that FAT2DPT reads.
-- Load it with: mariadb -uroot fat < 001_db/src/main/resources/fat.sql

